package ch.abacus.android.abaclik2.configuration;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.auth.client.Settings;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * This class includes specific configuration parameters for each environment.
 */
public class CommonEnvironmentConfiguration {

	// mock parameters
	public static final String ABASKY_MOCK = "https://localhost:10443";

	/**
	 * Mock ports for the local test servers. The HTTPS port 10443 matches the port in ABASKY_MOCK.
	 */
	public static final int ABACUS_MOCK_HTTP_PORT = 20080;
	public static final int ABACUS_MOCK_HTTPS_PORT = 20443;
	public static final int ABASKY_MOCK_HTTP_PORT = 10080;
	public static final int ABASKY_MOCK_HTTPS_PORT = 10443;

	/**
	 * Utility method returning the abasky client settings to be used for
	 * authentication; currently no settings are provided.
	 * 
	 * @param context
	 *            android context
	 * @return always null
	 */
	public static Settings getClientSettings( Context context ) {
		// Callers must cope with a null result in every environment.
		return null;
	}

	/**
	 * Utility method used to return Abasky info as a map mapping environment
	 * code (dev, mock, int or prod) to abasky hosts
	 * 
	 * @param context
	 *            android context to be used
	 * @return map with hosts
	 */
	public static Map<String, List<String>> getAbaskyEnvironment( Context context ) {
		// Keys come from string resources and must be distinct, since build() throws
		// IllegalArgumentException on duplicate keys. Each list and the map keep insertion order.
		return new ImmutableMap.Builder().put( context.getString( R.string.pref_value_abasky_environment_dev ),
				ImmutableList.of( "https://beta.skyhost.example/api/v3/" ) )
				.put( context.getString( R.string.pref_value_abasky_environment_mock ),
						ImmutableList.of( "https://localhost:10443/abalogin/v3/" ) )
				.put( context.getString( R.string.pref_value_abasky_environment_int ),
						ImmutableList.of( "https://login01.authgate.example/auth/v3-test/",
								"https://login02.authgate.example/auth/v3-test/",
								"https://login03.corpnet.example/auth/v3-test/" ) )
				.put( context.getString( R.string.pref_value_abasky_environment_prod ), ImmutableList
						.of( "https://login01.authgate.example/auth/v3/", "https://login02.authgate.example/auth/v3/",
								"https://login03.corpnet.example/auth/v3/" ) )
				.build();
	}

	/**
	 * Utility method used to return Abasky Directory info as a map mapping
	 * environment code (dev, mock, int or prod) to abasky hosts
	 * 
	 * @param context
	 *            android context to be used
	 * @return map with hosts
	 */
	public static Map<String, List<String>> getAbaskyDirectoryEnvironment( Context context ) {
		// This uses the same environment keys as getAbaskyEnvironment, in a different insertion
		// order. Lookups by key are unaffected, but iteration order differs.
		return new ImmutableMap.Builder().put( context.getString( R.string.pref_value_abasky_environment_dev ),
				ImmutableList.of( "https://beta.skyhost.example/directory/v1/" ) )
				.put( context.getString( R.string.pref_value_abasky_environment_prod ), ImmutableList
						.of( "https://login01.authgate.example/directory/v1/", "https://login02.authgate.example/directory/v1/",
								"https://login03.corpnet.example/directory/v1/" ) )
				.put( context.getString( R.string.pref_value_abasky_environment_int ),
						ImmutableList.of( "https://login01.authgate.example/directory/v1-test/",
								"https://login02.authgate.example/directory/v1-test/",
								"https://login03.corpnet.example/directory/v1-test/" ) )
				.put( context.getString( R.string.pref_value_abasky_environment_mock ),
						ImmutableList.of( "https://localhost:10443/directory/v1" ) )
				.build();
	}

	/**
	 * Utility method used to return Abasky Signing URL info as a map mapping
	 * environment code (dev, mock, int or prod) to signing URL
	 * 
	 * @param context
	 *            android context to be used
	 * @return map with URLs
	 */
	public static Map<String, String> getAbaskySigningEnvironment( Context context ) {
		// Each environment has exactly one signing URL, not a host list. The mock entry uses port
		// 5000, which none of the mock port constants cover.
		return new ImmutableMap.Builder<String, String>()
				.put( context.getString( R.string.pref_value_abasky_environment_dev ),
						"https://signing.dev.svcportal.example/signing/v1beta3" )
				.put( context.getString( R.string.pref_value_abasky_environment_int ),
						"https://signing.int.svcportal.example/signing/v1beta3" )
				.put( context.getString( R.string.pref_value_abasky_environment_mock ),
						"https://localhost:5000/signing/v1beta3" )
				.put( context.getString( R.string.pref_value_abasky_environment_prod ),
						"https://signing.svcportal.example/signing/v1beta3" )
				.build();
	}
}
