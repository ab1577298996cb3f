/*
 * Spring Data JPA repository for VmoLicenseitem rows keyed by a String id, with CRUD, paging and
 * Specification queries.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoLicenseitem;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface LicenseItemRepository extends JpaRepository<VmoLicenseitem, String>, JpaSpecificationExecutor<VmoLicenseitem> {
}
