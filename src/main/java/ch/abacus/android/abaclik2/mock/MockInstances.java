/*
 * Both factories in this build always throw RuntimeException, so neither ever returns an API
 * instance and any caller reaching them fails at once.
 */
package ch.abacus.android.abaclik2.mock;

import android.content.Context;

import ch.abacus.api.gen.proj.v1.client.retrofit2.api.ProjEmployeeApi;

public class MockInstances {
    public static ProjEmployeeApi getProjApi(final Context context, final String username, final String password) {
        throw new RuntimeException("failed to create the mock instance: mocks are available in debug builds only");
    }

    public static <T> T getClikApi(final Context context, Class<T> cls, final String username, final String password) {
        throw new RuntimeException("failed to create the mock instance: mocks are available in debug builds only");
    }
}
