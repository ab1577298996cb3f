/*
 * Spring configuration of the server. A DataSource from the stored database settings runs the
 * license table script, and Hibernate JPA with a transaction manager sits over it for the
 * repositories. An in-VM embedded JMS broker carries one SDK topic and a connection factory. The
 * security, policy, metrics and SDK beans complete the set. The component scan skips
 * LicenseTester, so this context defines no LicenseTester of its own.
 */
package com.vmware.o11n.service.impl;

import ch.dunes.io.FileHelper;
import ch.dunes.util.VSOPathConstants;
import ch.dunes.util.jdbc.DatasourceConnectionUtil;
import ch.dunes.util.jdbc.DatasourceInformation;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;
import com.vmware.o11n.sdk.EnhancedScriptingSDK;
import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.licensecheck.vc.LicenseTester;
import com.vmware.o11n.service.metrics.MetricAccess;

import java.io.IOException;
import java.util.Collections;

import javax.jms.TopicConnectionFactory;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.JMSFactoryType;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.registry.MapBindingRegistry;
import org.hornetq.core.remoting.impl.invm.InVMAcceptorFactory;
import org.hornetq.core.remoting.impl.invm.InVMConnectorFactory;
import org.hornetq.jms.server.config.impl.JMSConfigurationImpl;
import org.hornetq.jms.server.config.impl.TopicConfigurationImpl;
import org.hornetq.jms.server.embedded.EmbeddedJMS;
import org.hornetq.spi.core.naming.BindingRegistry;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The server's Spring context: license database (JPA), the license checker, embedded JMS and the
 * plug-in SDK. LicenseTester is a prototype bean of the shared parent context.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories("com.vmware.o11n.service.repository")
@ComponentScan(basePackages = "com.vmware.o11n.service.licensecheck",
        excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = LicenseTester.class))
public class ServerConfiguration {

    @Bean
    public DataSource dataSource() throws IOException {
        DatasourceInformation info = DatasourceConnectionUtil.getDatasourceInformation();
        DriverManagerDataSource ds = new DriverManagerDataSource(info.getUrl(), info.getUser(), info.getPassword());
        ds.setDriverClassName(info.getDriver());
        // The script runs before the DataSource is handed out, so JPA finds the license table; a
        // failing statement stops the context from starting.
        DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("sql/vmo_licenseitem.sql")), ds);
        return ds;
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean emf = new LocalContainerEntityManagerFactoryBean();
        emf.setDataSource(dataSource);
        // Only the domain package is scanned for entities, so VmoLicenseitem must stay in it.
        emf.setPackagesToScan("com.vmware.o11n.service.domain");
        emf.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        return emf;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory emf) {
        return new JpaTransactionManager(emf);
    }

    /**
     * The broker binds its JMS objects, such as the notification topic, into this map-based
     * registry, which is named BindingRegistry.
     */
    @Bean("BindingRegistry")
    public BindingRegistry bindingRegistry() {
        return new MapBindingRegistry();
    }

    /**
     * Spring calls start after creation and stop when the context closes, so the broker lives
     * exactly as long as the context.
     */
    @Bean(initMethod = "start", destroyMethod = "stop")
    public EmbeddedJMS embeddedJms(BindingRegistry registry) {
        ConfigurationImpl config = new ConfigurationImpl();
        // With persistence and security off, messages are held in memory only and connections need
        // no credentials.
        config.setPersistenceEnabled(false);
        config.setSecurityEnabled(false);
        config.setJournalDirectory(FileHelper.appendToPath(VSOPathConstants.getInstallPath(), "app-server/data/jms"));
        // Only an in-VM acceptor is added, so only this JVM can connect, through the in-VM
        // connector of localConnectionFactory.
        config.getAcceptorConfigurations().add(new TransportConfiguration(InVMAcceptorFactory.class.getName()));
        EmbeddedJMS jms = new EmbeddedJMS();
        jms.setConfiguration(config);
        // The two empty lists are connection factories and queues; the single destination is the
        // SDK notification topic.
        jms.setJmsConfiguration(new JMSConfigurationImpl(Collections.emptyList(), Collections.emptyList(),
                Collections.singletonList(new TopicConfigurationImpl("SDKNotificationTopic", "/topic/SDKNotificationTopic")), null));
        jms.setRegistry(registry);
        return jms;
    }

    /**
     * The factory takes no broker parameter, so DependsOn is what makes the broker start first.
     */
    @Bean
    @DependsOn("embeddedJms")
    public TopicConnectionFactory localConnectionFactory() {
        return (TopicConnectionFactory) HornetQJMSClient.createConnectionFactoryWithoutHA(JMSFactoryType.TOPIC_CF,
                new TransportConfiguration(InVMConnectorFactory.class.getName()));
    }

    @Bean
    public VcoSecurityService securityService() {
        return new VcoSecurityService();
    }

    @Bean
    public IPolicyNotificationCenter policyNotificationCenter() {
        // The interface declares no methods, so an empty anonymous class is enough to supply the
        // bean.
        return new IPolicyNotificationCenter() {
        };
    }

    @Bean
    public MetricAccess metricAccess() {
        return new MetricAccess();
    }

    /**
     * DependsOn makes the broker start before this SDK bean is created.
     */
    @Bean
    @DependsOn("embeddedJms")
    public EnhancedScriptingSDK scriptingSDK() {
        EnhancedScriptingSDK sdk = new EnhancedScriptingSDK();
        sdk.setRootPath("app-server/plugins");
        return sdk;
    }
}
