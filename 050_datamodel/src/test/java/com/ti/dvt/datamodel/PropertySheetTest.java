/*
 * SocratesProperties.getPropertyDescriptor must return null for a property that its bean excludes
 * through a PropertyInfo. The method is given all of Source's public methods, including the static
 * getPortInfo that returns PropertyInfo.EXCLUDE.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertNull;

import java.beans.PropertyDescriptor;

import org.junit.Test;

import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.datamodel.ui.SocratesProperties;

/**
 * The property sheet's descriptors for a bean's properties, chosen by the info the bean gives.
 */
public class PropertySheetTest {

	/**
	 * The class is public and static, and port has a public getter and setter.
	 */
	public static class Source {
		private String port = "";

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public static Object getPortInfo() {
			return new PropertyInfo(PropertyInfo.EXCLUDE);
		}
	}

	@Test
	public void excludedPropertyGetsNoDescriptor() throws Exception {
		// java.beans.PropertyDescriptor needs public getPort and setPort here, otherwise it throws
		// IntrospectionException.
		PropertyDescriptor port = new PropertyDescriptor("port", Source.class);
		assertNull(SocratesProperties.getPropertyDescriptor(port, Source.class.getMethods()));
	}
}
