/*
 * Builds the Activiti process engine on the application's DataSource and closes it when the Spring
 * context shuts down.
 */
package com.lc.ibps.bpmn.engine;

import javax.sql.DataSource;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.impl.cfg.StandaloneProcessEngineConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BpmEngineConfig {
	@Bean(destroyMethod = "close")
	public ProcessEngine processEngine(DataSource dataSource) {
		StandaloneProcessEngineConfiguration configuration = new StandaloneProcessEngineConfiguration();
		configuration.setDataSource(dataSource);
		// Creates or updates the engine's tables when the engine is built.
		configuration.setDatabaseSchemaUpdate("true");
		return configuration.buildProcessEngine();
	}
}
