/*
 * Points Robolectric at one app's merged manifest and packaged resources instead of the build
 * system's defaults.
 */
package com.evsavex.neogeo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test class as one app: the one its @App names, else the one the system property "app" names. */
public class AppRunner extends RobolectricTestRunner {

	@Retention(RetentionPolicy.RUNTIME)
	public @interface App {
		String value();
	}

	private final String app;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		App named = testClass.getAnnotation(App.class);
		// Without @App or -Dapp, tests run as blazstar.
		app = named != null ? named.value() : System.getProperty("app", "blazstar");
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		// For mslug3 these are src/mslug3/AndroidManifest.xml and target/aapt/mslug3.ap_, so both
		// must exist before tests run.
		properties.setProperty("android_merged_manifest", "src/" + app + "/AndroidManifest.xml");
		properties.setProperty("android_resource_apk", "target/aapt/" + app + ".ap_");
		return properties;
	}
}
