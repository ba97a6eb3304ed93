package ch.abacus.android.abaclik2.configuration;

/**
 * Environment configuration; all parameters are inherited from
 * CommonEnvironmentConfiguration.
 */
public final class EnvironmentConfiguration extends CommonEnvironmentConfiguration {

}
