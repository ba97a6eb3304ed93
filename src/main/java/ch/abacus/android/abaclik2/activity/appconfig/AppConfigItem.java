package ch.abacus.android.abaclik2.activity.appconfig;

/**
 * One app configuration of an account: its id among the account's configurations and its
 * description.
 */
public class AppConfigItem {

    public String id;

    public String description;

}
