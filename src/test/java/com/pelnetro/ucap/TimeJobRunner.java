package com.pelnetro.ucap;

import java.io.File;
import java.util.HashMap;

import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;

import com.pelnetro.ucap.workflow.time.TimeWrapper;

/**
 * Runs the flow time job's work once, as the start-up servlet's schedule does (state "0", empty interface
 * arguments), in a JVM of its own on the exploded web application: its classes and WEB-INF/proxool.xml.
 */
public class TimeJobRunner {

	public static void main(String[] args) throws Exception {
		JAXPConfigurator.configure(new File(args[0], "WEB-INF/proxool.xml").getPath(), false);
		new TimeWrapper().run("0", new HashMap<String, Object>());
		System.exit(0);
	}
}
