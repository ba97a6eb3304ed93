/*
 * Names the four OAuth flow kinds that authentication setup can select.
 */
package ch.abacus.api.gen.proj.v1.client.retrofit2.handler.auth;

/**
 * OAuth flow types
 */
public enum OAuthFlow {
    accessCode,
    implicit,
    password,
    application,
}
