/*
 * Stores and queries license elements through a Spring Data JPA repository of VmoLicenseitem rows,
 * turning each row into a LicenseElement on the way out and building a row from one on the way in.
 * Each query method builds a Criteria predicate on one column (licenseTarget, licenseOwner or
 * licenseString) and passes the resulting list through the shared converter. Inserting first
 * removes a row with the same license string, so a write is a delete followed by a save, and it is
 * flushed at once.
 */
package com.vmware.o11n.service.licensecheck;

import ch.dunes.model.license.LicenseElement;

import com.vmware.o11n.model.license.jdbc.DBLicenseWarden;
import com.vmware.o11n.service.domain.VmoLicenseitem;
import com.vmware.o11n.service.repository.LicenseItemRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

@Component
class JpaLicenseWarden implements DBLicenseWarden {

    @Autowired
    private LicenseItemRepository repository;


    @Override
    public Collection<LicenseElement> getAllLicenseElements() {
        // Unfiltered read of every stored row.
        List<VmoLicenseitem> items = repository.findAll();
        return toLicenseElemens(items);
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsForTarget(final String target) {
        List<VmoLicenseitem> items = repository.findAll(new Specification<VmoLicenseitem>() {
            @Override
            public Predicate toPredicate(Root<VmoLicenseitem> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // A null target selects rows with no target set, because an SQL equality test
                // against null matches nothing.
                if (null == target) {
                    return cb.isNull(root.get("licenseTarget"));
                } else {
                    return cb.equal(root.get("licenseTarget"), target);
                }
            }
        });
        return toLicenseElemens(items);
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsNotForTarget(final String target) {
        List<VmoLicenseitem> items = repository.findAll(new Specification<VmoLicenseitem>() {
            @Override
            public Predicate toPredicate(Root<VmoLicenseitem> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // A null target returns every row that has a target. Otherwise rows with a null
                // licenseTarget are not matched either, since an SQL inequality against null is
                // never true.
                if (null == target) {
                    return cb.isNotNull(root.get("licenseTarget"));
                } else {
                    return cb.notEqual(root.get("licenseTarget"), target);
                }
            }
        });
        return toLicenseElemens(items);
    }

    @Override
    public Collection<LicenseElement> getLicenseElementsForOwner(final String owner) {
        List<VmoLicenseitem> items = repository.findAll(new Specification<VmoLicenseitem>() {
            @Override
            public Predicate toPredicate(Root<VmoLicenseitem> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Same null handling as the target lookup: a null owner selects rows whose
                // licenseOwner is null.
                if (null == owner) {
                    return cb.isNull(root.get("licenseOwner"));
                } else {
                    return cb.equal(root.get("licenseOwner"), owner);
                }
            }
        });
        return toLicenseElemens(items);
    }

    @Override
    public boolean insertLicenseElement(LicenseElement element) {
        // Removing the matching row first keeps a license string from being stored twice. For
        // example, inserting the same element twice deletes the first row on the second call and
        // then saves one new row.
        deleteLicenseElement(element);
        VmoLicenseitem newLicenseItem = new VmoLicenseitem();
        newLicenseItem.fromModel(element);
        repository.save(newLicenseItem);
        // Flushing sends the delete and the insert to the database now rather than at the end of
        // the transaction. The method returns true on every path that does not throw.
        repository.flush();
        return true;
    }

    @Override
    public void deleteLicenseElement(LicenseElement element) {
        VmoLicenseitem licenseItem = findForElement(element);
        if (null != licenseItem) {
            repository.delete(licenseItem);
        }
    }


    private Collection<LicenseElement> toLicenseElemens(List<VmoLicenseitem> items) {
        // A null list from the repository yields an empty, modifiable list instead of null.
        if (null == items) {
            return new ArrayList<LicenseElement>();
        }
        ArrayList<LicenseElement> licenseElements = new ArrayList<>(items.size());
        for (VmoLicenseitem item : items) {
            licenseElements.add(item.toModel());
        }
        return licenseElements;
    }

    private VmoLicenseitem findForElement(final LicenseElement elt) {
        List<VmoLicenseitem> items = repository.findAll(new Specification<VmoLicenseitem>() {
            @Override
            public Predicate toPredicate(Root<VmoLicenseitem> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Rows are matched by license string alone; target and owner play no part.
                return cb.equal(root.get("licenseString"), elt.getLicenseString());
            }
        });
        if (null == items || items.isEmpty()) {
            return null;
        } else {
            // When several rows share the string, only the first one returned is used, so a delete
            // removes just that one.
            return items.get(0);
        }
    }

}
