package ch.abacus.android.abaclik2.activity.onboarding;

/**
 * Intent extras of {@link OnboardingActivity}.
 */
public enum OnboardingExtra {
    /** The onboarding link of the invitation e-mail (a Uri). */
    LINK(OnboardingExtra.class.getName() + ":link");

    public final String key;

    OnboardingExtra(String key) {
        this.key = key;
    }
}
