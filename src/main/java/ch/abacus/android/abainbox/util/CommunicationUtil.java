/*
 * Connects one AbaClik account to its Abacus server: it finds the account's directory entry, logs
 * in by the account's auth type, stores the returned account metadata, and sends requests that
 * renew the session once and poll while the server reports a job. newCommunicationState builds a
 * CommunicationState and calls initServerSession, which closes any earlier session, resolves the
 * directory entry, logs in through createSession or createSessionWithHMAC and persists metadata.
 * callServerWithPolling and downloadWithPolling then reuse that state, and its session is replaced
 * in place when a reply marks the session invalid.
 */
package ch.abacus.android.abainbox.util;

import android.accounts.Account;
import android.content.Context;
import android.util.Pair;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.auth.AbaOAuth;
import ch.abacus.android.abaclik2.configuration.CommonEnvironmentConfiguration;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaClikNotificationManager;
import ch.abacus.android.abaclik2.manager.AccountNotFoundException;
import ch.abacus.android.abaclik2.net.AuthenticationException;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.AbacusAuthenticator;
import ch.abacus.android.abaclik2.util.AbaApiUtils;
import ch.abacus.android.abainbox.services.sync.response.AuthenticationStatus;
import ch.abacus.android.abainbox.services.sync.response.ResponseClose;
import ch.abacus.android.abainbox.services.sync.response.ResponseInit;
import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.client.AbacusConnector;
import ch.abacus.android.client.AbacusRestClient;
import ch.abacus.android.client.Failover;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;

import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

public class CommunicationUtil extends AbacusConnector
{
  public static final boolean LOGGING = false;
  public static final String ABASKY_DIRECTORY_APP_ID_ABACLIK    = "abaclik2";

  private static final String TAG                               = CommunicationUtil.class.getSimpleName();
  /**
   * The anonymous subclass keeps the full generic type HashMap<String, Object> at runtime, which
   * Gson needs to deserialize into a typed map despite erasure.
   */
  public static final TypeToken<HashMap<String, Object>> PROPERTY_MAP_TYPE_TOKEN = new TypeToken<HashMap<String, Object>>()
                                                                                {
                                                                                };
  public static final TypeToken<List<String>> STRING_LIST_TYPE_TOKEN            = new TypeToken<List<String>>()
                                                                                {
                                                                                };

  /**
   * These fields are set by the injection binding only after the constructor returns, so the
   * constructor cannot use them.
   */
  @Inject
  AbaCliKAccountManager       m_AbaClikAccountManager;
  @Inject
  Gson                        m_Gson;
  @Inject
  DaoSession                  m_DaoSession;

  /**
   * This Object is responsible for creating the Request and Decoding the Response to a Java Object
   */
  @Inject
  RequestBuilder              m_RequestBuilder;

  /**
   * For Notify Listener Messages is SynchServiceTask
   */
  @Inject
  AbaClikNotificationManager  notificationManager;

  /**
   * Kept from construction; the lookup and session methods use the Context passed to them or
   * carried in CommunicationState instead.
   */
  Context                   context;

  /**
   * Read once from the context in the constructor and shared by the rest client,
   * createAuthenticator and createOpenID1Client, so all three use the same environment
   * configuration.
   */
  private Settings settings;

  @Inject
  public CommunicationUtil( Context context )
  {
    // m_RestClient, inherited from AbacusConnector, is used by every request in this class; the
    // client is given the application module's Gson for JSON conversion.
    super( new AbacusRestClient( AbaClikApplicationModule.GSON ));
    this.context = context;
    
    settings = CommonEnvironmentConfiguration.getClientSettings( context );
    
    try
    {
      m_RestClient.applySettings( settings );
    }
    catch (Exception e)
    {
      // Any failure while applying the settings surfaces as an unchecked IllegalStateException, so
      // construction fails and the binding's get() throws instead of returning a half-configured
      // object.
      throw new IllegalStateException(e);
    }
  }
  
  /**
   * Get our Client Entry
   * 
   * @param uri
   *          URI of Directory
   * @param amid
   *          AMID should not be null
   * @return DirectoryClientResponse
   */
  @Override
  public DirectoryClientResponse getClientEntry( URI uri, String amid )
  {
    // A blank AMID fails before any network call; here the AuthenticationException is wrapped in a
    // RuntimeException, while the Context overload throws it directly.
    if( StringUtils.isNullOrBlank( amid ))
    {
      throw new RuntimeException( new AuthenticationException( AuthenticationStatus.InvalidAmId ));
    }
    try
    {
      DirectoryClientResponse clientEntry = super.getClientEntry( uri, amid );
      // An entry without a URL cannot be used to build the API URI, so it is reported as null,
      // just like a missing entry.
      if( clientEntry == null || StringUtils.isNullOrEmpty( clientEntry.url ))
      {
        return null;
      }

      return clientEntry;
    }
    catch (HttpClientErrorException e)
    {
      // A 404 from the directory means the AMID is unknown and also yields null; every other
      // client error status propagates to the caller.
      if( e.getStatusCode() == HttpStatus.NOT_FOUND )
      {
        return null;
      }
      else throw e;
    }
  }


  /**
   * Get our Client Entry
   * 
   * @param context
   *          Context used for the failover
   * @param amid
   *          AMID should not be null
   * @return DirectoryClientResponse
   * @throws Exception 
   */
  public DirectoryClientResponse getClientEntry( Context context, final String amid ) throws Exception
  {
    if( StringUtils.isNullOrBlank( amid ))
    {
      throw new AuthenticationException( AuthenticationStatus.InvalidAmId );
    }
    // Passes the account manager's directory URLs for this AMID to Failover.callWithFailover,
    // together with an operation that queries a single URI; the failover call decides how the URLs
    // are tried.
    DirectoryClientResponse clientEntry = Failover.callWithFailover( context, m_AbaClikAccountManager.getAbaSkyDirectoryUrls( amid ), new Failover.Operation<DirectoryClientResponse, URI>()
                                                                     {
                                                                       @Override
                                                                       public DirectoryClientResponse call( URI uri ) throws Exception
                                                                       {
                                                                         return getClientEntry( uri, amid );
                                                                       }
                                                                     } );
    // Null from the lookup means there is no usable entry for the AMID, so this overload never
    // returns null and throws InvalidAmId instead.
    if(clientEntry == null)
    {
      throw new AuthenticationException( AuthenticationStatus.InvalidAmId );
    }
    return clientEntry;
  }


  public AndroidAuthenticator createAuthenticator( Context context )
  {
    // Each call builds a new authenticator from the shared settings; refreshTokens relies on this
    // for every token refresh.
    return AbaOAuth.createAuthenticator( context, settings);
  }

  public OpenID1Client createOpenID1Client()
  {
    return new SpringRestOpenID1Client(settings);
  }

  /**
   * Create a new CommunciationsState for a AccountName from the AbaCliKStorage
   * init a new Server Session
   * 
   * @param context
   * @param abaCliKAccountName
   * @return instance of class {@link CommunicationState}
   * @throws Exception
   */
  public CommunicationState newCommunicationState( Context context, String abaCliKAccountName ) throws Exception
  {
    CommunicationState communicationState = new CommunicationState();
    communicationState.context = context;

    // The system account is looked up by name first and the AbaClik account is then resolved from
    // it; initServerSession needs both.
    communicationState.systemAccount = m_AbaClikAccountManager.getSystemAccountByName( abaCliKAccountName );
    communicationState.abaclikAccount = m_AbaClikAccountManager.getBySystemAccount( communicationState.systemAccount );
    // The state is returned only once a session with status Success exists; any login failure
    // throws out of this method.
    initServerSession( communicationState );
    return communicationState;
  }


  /**
   * Close an open session and log in again with the credentials of the account's auth type
   * 
   * @param communicationState
   * @throws Exception
   */
  public void initServerSession( CommunicationState communicationState ) throws Exception
  {
    // already open session?
    callServerClose( communicationState );
    String type = communicationState.systemAccount.type;
    // Only accounts of the AbaClik account type are accepted; any other type fails with
    // AccountNotFoundException, after the old session has already been closed.
    if( !"ch.abacus.android.abaclik2.account".equals( type ))
    {
      throw new AccountNotFoundException( communicationState.systemAccount, "invalid account type: " + type );
    }

    // Two account objects are in play: this one, loaded by name and later used for metadata, and
    // communicationState.abaclikAccount, which the HMAC branch reads for the token URI and updates
    // with the server URL.
    AbaCliKAccount account = m_AbaClikAccountManager.getBySystemAccountName( communicationState.systemAccount.name );
    AbaCliKAccount.AuthType authType = m_AbaClikAccountManager.getAuthType( communicationState.systemAccount );

    // The verification code serves as the AMID; the lookup throws when no entry is found, so
    // directoryEntry is non-null in the switch below.
    DirectoryClientResponse directoryEntry = getClientEntry( communicationState.context, account.getVerificationCode() );
    boolean initialized = false;
    switch (authType)
    {
      case USER_PASSWORD:
    	// The password comes from the system account store; createSession sends no init request if
    	// the username or password is blank and returns MissingCredentials.
    	communicationState.session = createSession( account.getVerificationCode(), account.getUsername(), m_AbaClikAccountManager.getSystemAccountPassword( communicationState.systemAccount ), directoryEntry );
        break;
      case HMAC:
    	// Passing null as the old token makes refreshForHMAC read the stored refresh token; the
    	// scopes include the directory entry's client number.
    	TokenRefreshResponse tokenRefresh = refreshForHMAC( communicationState.context, 
    															 communicationState.systemAccount, 
    															 URI.create( communicationState.abaclikAccount.getUrl() ), 
    															 AbaOAuth.getScopesWithMandant( directoryEntry.client ), 
    															 null );
    	// Because of these empty defaults, a null refresh response leads createSessionWithHMAC to
    	// report MissingCredentials without calling the server.
    	String accessToken = "";
    	String hmac = "";
    	boolean sendAccessToken = false;
    	
    	if (tokenRefresh != null)
    	{
    		hmac = tokenRefresh.getAdditionalPropertyAsString( "pad_access_token" );
    		accessToken = tokenRefresh.accessToken;
			// Bearer authentication is used only when a token type is present and pad_bearer_auth
			// equals "true" ignoring case; for example "TRUE" turns it on, while a missing or
			// "yes" value leaves it off.
			sendAccessToken = ((tokenRefresh.tokenType != null) && (tokenRefresh.getAdditionalPropertyAsString("pad_bearer_auth") != null) && tokenRefresh.getAdditionalPropertyAsString("pad_bearer_auth").toLowerCase().equals("true"));
    	}
    	
    	communicationState.session = createSessionWithHMAC( account.getVerificationCode(), hmac, accessToken, sendAccessToken, directoryEntry );
        // we know the invoiceapp server url here, so we save the url also to AbaCliKAccount.url here
        communicationState.abaclikAccount.setUrl( communicationState.session.accountInfo.url );
        // fetch supported apis
        if( null != communicationState.session.accountInfo.url )
        {
          // Only the HMAC branch fills supportedAPIs before setAccountMetaData stores them under
          // supported_apis.
          communicationState.session.accountInfo.supportedAPIs = AbacusAccountSync.getApiEntries( communicationState.session.accountInfo.url );
        }
        break;
      case NONE:
        // With null credentials createSession makes no request and sets MissingCredentials, so
        // this branch ends in an AuthenticationException below.
        communicationState.session = createSession( account.getVerificationCode(), null, null, directoryEntry );
        break;
      default:
        throw new IllegalStateException( "unsupported auth type: " + authType );
    }

    try
    {
      if( communicationState.session.authenticationStatus == AuthenticationStatus.Success )
      {
        // The refreshed metadata is persisted only for an account that already has an id. Such an
        // account is reloaded inside the transaction, so only the metadata changes and what was
        // written since the account was read (a picked app configuration) stays.
        if( account.getId() != null )
        {
          m_DaoSession.runInTx( () ->
          {
            m_DaoSession.refresh( account );
            setAccountMetaData( account, communicationState.session.accountInfo );
            m_AbaClikAccountManager.update( account );
          } );
        }
        else
        {
          // An account without an id is not stored yet, so only its in-memory fields are updated.
          setAccountMetaData( account, communicationState.session.accountInfo );
        }
        initialized = true;
      }
      else
      {
        String sessionId = communicationState.session.id;
        // TODO error handling
      }
    }
    catch (Throwable t)
    {
      // If persisting the metadata fails, the newly opened server session is closed before the
      // error propagates, so it is not left open on the server.
      closeSession( communicationState.session );
      throw t;
    }
    // An unsuccessful login may still carry a server session id; closing it here means only
    // successful sessions stay open.
    if( !initialized )
    {
      closeSession( communicationState.session );
    }
    if( communicationState.session == null )
    {
      throw new AuthenticationException( AuthenticationStatus.Unknown );
    }
    else if( communicationState.session.authenticationStatus != AuthenticationStatus.Success )
    {
      throw new AuthenticationException( communicationState.session.authenticationStatus );
    }
  }

  /**
   * Call Server with retry and poll while the server reports a running job
   * <p>
   * 
   * @param communicationState
   * @param requestParts
   *          request parameters
   * @param responseType
   *          ResponseClient
   * @param <T>
   *          type of the response body
   * @return a Pair of HttpHeaders and response body or null if interrupted
   * @throws Exception
   */
  public <T> Pair<HttpHeaders, T> callServerWithPolling( CommunicationState communicationState, MultiValueMap<String, Object> requestParts, Class<T> responseType ) throws Exception
  {
    // The first call passes the current session, whose flags decide whether a bearer token is
    // sent.
    Pair<HttpHeaders, T> responsePair = callServerWithRetry( communicationState, requestParts, responseType, communicationState.session );

    // While the server answers with an x-job-id header, the job is still running and the request
    // is repeated with that id.
    while( responsePair.first.containsKey( "x-job-id" ) )
    {
      try
      {
        // Polling waits 500 ms between calls; a job reported by three consecutive responses costs
        // about 1.5 s of sleep and four requests.
        Thread.sleep( 500 );
      }
      catch (InterruptedException e)
      {
        // The interrupt flag is restored so callers can see it, and null is returned instead of a
        // partial result.
        Thread.currentThread().interrupt();
        return null;
      }
      String jobId = responsePair.first.get( "x-job-id" ).get( 0 );
      // The session is read from the state again on each pass, because callServerWithRetry may
      // have replaced it after an invalid-session reply.
      responsePair = callServerWithRetry( communicationState, m_RequestBuilder.setJobId( requestParts, jobId ), responseType, communicationState.session );
    }
    return responsePair;
  }


  /**
   * Mirrors callServerWithPolling for streamed downloads: every poll writes its response into the
   * same output stream, and the returned headers are those of the final response.
   */
  public HttpHeaders downloadWithPolling( CommunicationState communicationState, MultiValueMap<String, Object> requestParts, OutputStream out ) throws Exception
  {

    HttpHeaders responseHeader = downloadWithRetry( communicationState, requestParts, out );

    while( responseHeader.containsKey( "x-job-id" ) )
    {
      try
      {
        Thread.sleep( 500 );
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        return null;
      }
      String jobId = responseHeader.get( "x-job-id" ).get( 0 );
      responseHeader = downloadWithRetry( communicationState, m_RequestBuilder.setJobId( requestParts, jobId ), out );
    }
    return responseHeader;
  }

  public TokenRefreshResponse refreshForHMAC( Context context, Account systemAccount, URI uri, Set<String> scopes, String oldHMAC ) throws AccountNotFoundException, OAuthException
  {
    // Without an explicit token, the stored refresh token of the system account is used; with
    // neither, the refresh cannot start.
    if( oldHMAC == null && systemAccount != null )
    {
      oldHMAC = m_AbaClikAccountManager.peekAuthToken( systemAccount, AbacusAuthenticator.OAUTH_REFRESH_TOKEN_TYPE );
    }
    if( oldHMAC == null )
    {
      throw new OAuthException( AuthErrorType.MISSING_CREDENTIALS, null, null );
    }
    TokenRefreshResponse tokenRefreshResponse = refreshTokens( context, uri, scopes, oldHMAC );
    if( tokenRefreshResponse != null )
    {
      if( systemAccount != null )
      {
        // The new tokens are written back to the system account so the next refresh starts from
        // them; without a system account they are only returned.
        m_AbaClikAccountManager.setCredentials( systemAccount, tokenRefreshResponse );
      }
      return tokenRefreshResponse;
    }

    // Null here means refreshTokens returned no response.
    return null;
  }

  /**
   * Make a request to Authenticator Endpoint to refresh Access and Refresh Tokens
   * 
   * @param uri the uri from the Authenticator Endpoint
   * @param scopes same as {@link AbaOAuth} scopes
   * @param refreshToken the current refresh Token
   * @return new Tokens (Access and Refresh)
   * @throws OAuthException
   */
  public TokenRefreshResponse refreshTokens( Context context, URI uri, Set<String> scopes, String refreshToken ) throws OAuthException
  {
    // A fresh authenticator is built for each refresh from the shared settings.
    AndroidAuthenticator authenticator =createAuthenticator( context );
    return authenticator.refreshToken( uri, "abaclik", scopes, null, refreshToken );
  }

  /**
   * Create a new Session to Abacus Server and perform a init Login On User Info
   * 
   * @param amid
   *          Client of User
   * @param username
   * @param password
   * @param directoryEntry
   * @return Session with a {@link AuthenticationStatus} see {@link Session#authenticationStatus}
   * @throws Exception
   */
  @Deprecated
  public Session createSession( String amid, String username, String password, DirectoryClientResponse directoryEntry ) throws Exception
  {
    Session session = new Session();

    // The account info is filled from the directory entry before login, so the session knows its
    // API URL even if the init request fails.
    session.accountInfo.directoryEntry = directoryEntry;
    session.accountInfo.amid = amid;
    session.accountInfo.url = directoryEntry.url;
    session.accountInfo.apiUrl = RequestBuilder.buildApiUri( session.accountInfo.url );

    // The directory's client value must be a decimal number; for "12" mandant becomes 12, while a
    // non-numeric value throws NumberFormatException.
    session.accountInfo.mandant = Integer.valueOf( directoryEntry.client );
    session.accountInfo.description = directoryEntry.description;

    // Both username and password must be non-blank; otherwise no request is sent and the status is
    // MissingCredentials.
    if( !StringUtils.isNullOrBlank( username ) && !StringUtils.isNullOrBlank( password ))
    {
      MultiValueMap<String, Object> requestParts = m_RequestBuilder.buildInit( amid, directoryEntry.client, username, password );
      HttpEntity<ResponseInit> response = m_RestClient.exchange( session.accountInfo.apiUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>( requestParts, createPadHeader(session) ), ResponseInit.class );
      ResponseInit body = response.getBody();
      if( body != null )
      {
        //TODO: dont store this data here
        session.initResult = body.result;
        // This may throw IllegalStateException when the server reports no error but the result is
        // not granted.
        session.authenticationStatus = readAuthenticationStatus( response.getHeaders(), body );
        session.id = body.session;
        session.accountInfo.userId = body.userid;
        session.accountInfo.features = body.features;
        session.accountInfo.selfService = body.selfService;
      }
      else
      {
        // An empty body leaves session.id null, so closeSession later has nothing to close.
        session.authenticationStatus = AuthenticationStatus.InvalidResponse;
      }
    }
    else
    {
      session.authenticationStatus = AuthenticationStatus.MissingCredentials;
    }
    return session;
  }

  private HttpHeaders createPadHeader( Session session )
  {
	HttpHeaders headers = new HttpHeaders();
	// Every request carries the common Abacus headers; the bearer token is added only for sessions
	// flagged by createSessionWithHMAC.
	headers.setAll( AbaApiUtils.getAbacusHeaders() );
	if (session.sendAccessToken) {
		headers.add("Authorization", "Bearer " + session.accessToken);
	}
	return headers;
  }

  /**
   * Create a new Session to Abacus Server and perform a init Login with the HMAC
   * 
   * @param amid
   * @param hmac
   * @param accessToken
   * @param sendAccessToken
   * @param directoryEntry
   * @return Session with a {@link AuthenticationStatus}
   * @throws Exception
   */
  public Session createSessionWithHMAC( String amid, String hmac, String accessToken, boolean sendAccessToken, DirectoryClientResponse directoryEntry ) throws Exception
  {
    Session session = new Session();
    session.accountInfo.directoryEntry = directoryEntry;
    session.accountInfo.amid = amid;
    session.accountInfo.url = directoryEntry.url;
    session.accountInfo.apiUrl = RequestBuilder.buildApiUri( session.accountInfo.url );

    session.accountInfo.mandant = Integer.valueOf( directoryEntry.client );
    session.accountInfo.description = directoryEntry.description;
    
    // These are set before the init request, so createPadHeader adds the bearer header to it and
    // to every later request of this session.
    session.accessToken = accessToken;
    session.sendAccessToken = sendAccessToken;
    
    // A blank HMAC skips the server call entirely.
    if( StringUtils.isNullOrBlank( hmac ))
    {
      session.authenticationStatus = AuthenticationStatus.MissingCredentials;
    }
    else
    {
      // The HMAC is added to the request as its own "hmac" part after the init parameters are
      // built.
      MultiValueMap<String, Object> requestParts = m_RequestBuilder.buildInitForHMAC( amid, directoryEntry.client, "abaclik" );
      requestParts.add( "hmac", hmac );
      HttpEntity<ResponseInit> response = m_RestClient.exchange( session.accountInfo.apiUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>( requestParts, createPadHeader(session) ), ResponseInit.class );
      ResponseInit body = response.getBody();
      if( body != null )
      {
        session.initResult = body.result;
        session.authenticationStatus = readAuthenticationStatus( response.getHeaders(), body );
        session.id = body.session;
        session.accountInfo.userId = body.userid;
        session.accountInfo.features = body.features;
        session.accountInfo.selfService = body.selfService;
      }
      else
      {
        session.authenticationStatus = AuthenticationStatus.InvalidResponse;
      }
    }
    return session;
  }

  public void closeSession( Session session )
  {
    // A session is closed on the server only if it has an id, meaning the server knows it.
    if( session.id != null )
    {
      try
      {
        MultiValueMap<String, Object> requestParts = m_RequestBuilder.buildClose( session.id );
        m_RestClient.exchange( session.accountInfo.apiUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>( requestParts, createPadHeader(session) ), ResponseClose.class );
        // The id is cleared only after a successful close request; on any exception it stays set
        // and the error is not reported.
        session.id = null;
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Copies the URL, mandant, description, user id and a JSON properties string from the account
   * info onto the account, and returns whether any of them changed; initServerSession ignores the
   * return value.
   */
  public boolean setAccountMetaData( AbaCliKAccount account, AccountInfo accountInfo )
  {
    // These stay null when accountInfo is null, so such a call clears all five fields on the
    // account.
    String url = null;
    Integer mandant = null;
    String description = null;
    String userid = null;
    JsonObject accountProperties = null;
    String accountMetaData = null;

    if( accountInfo != null )
    {
      url = accountInfo.url;
      mandant = accountInfo.mandant;
      description = accountInfo.description;
      userid = accountInfo.userId;

      // Existing account properties are kept; only the features, selfService and supported_apis
      // keys are overwritten.
      accountProperties = m_AbaClikAccountManager.getAccountProperties( account );
      if( accountProperties == null )
        accountProperties = new JsonObject();
      accountProperties.add( "features", m_Gson.toJsonTree( accountInfo.features ));
      accountProperties.add( "selfService", m_Gson.toJsonTree( accountInfo.selfService ));

      accountProperties.add( "supported_apis", m_Gson.toJsonTree( accountInfo.supportedAPIs ));
    }

    if( accountProperties != null )
      accountMetaData = accountProperties.toString();

    boolean modified = false;

    // Objects.equal treats two nulls as equal, so a field is set and counted as modified only when
    // its value actually differs; for example, url "a" against "a" leaves modified false.
    if( !Objects.equal( url, account.getUrl() ))
    {
      account.setUrl( url );
      modified = true;
    }
    if( !Objects.equal( mandant, account.getMandant() ))
    {
      account.setMandant( mandant );
      modified = true;
    }
    if( !Objects.equal( description, account.getDescription() ))
    {
      account.setDescription( description );
      modified = true;
    }
    if( !Objects.equal( userid, account.getRemoteUserId() ))
    {
      account.setRemoteUserId( userid );
      modified = true;
    }
    if( !Objects.equal( accountMetaData, account.getProperties() ))
    {
      account.setProperties( accountMetaData );
      modified = true;
    }
    return modified;
  }

  public void callServerClose( CommunicationState communicationState )
  {
    if( communicationState.session != null )
    {
      closeSession( communicationState.session );
      // Clearing the reference makes a second call a no-op.
      communicationState.session = null;
    }
  }

  // =============================================================
  // High level Server Access with retry
  // =============================================================

  private <T> Pair<HttpHeaders, T> callServerWithRetry( CommunicationState communicationState, MultiValueMap<String, Object> requestParts, Class<T> responseType, Session session ) throws Exception
  {

    // The API URL always comes from the state's current session, while the headers come from the
    // session argument.
    HttpEntity<T> response = m_RestClient.exchange( communicationState.session.accountInfo.apiUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>( requestParts, createPadHeader(session) ), responseType );
    T data = response.getBody();
    // A response without a body counts as a failure, not as an empty result.
    if( data == null )
    {
      throw new IOException( "No Response received from Server" );
    }

    // check code, probably retry
    String resultCode = readResultCode( response );
    // For typed bodies the code is the body's result field; "credentials" means the session is no
    // longer valid and triggers exactly one new login and resend.
    switch (resultCode)
    {
      case "ok":
        break;
      case "credentials":
        initServerSession( communicationState );
        // The resent request must carry the new session id, because initServerSession closed the
        // old one.
        requestParts.set( "session", communicationState.session.id );

        response = m_RestClient.exchange( communicationState.session.accountInfo.apiUrl, HttpMethod.POST, new HttpEntity<MultiValueMap<String, Object>>( requestParts, createPadHeader(communicationState.session) ), responseType );
        if( response.getBody() == null )
        {
          throw new IOException( "No Response received from Server" );
        }
        if( !"ok".equals( readResultCode( response )))
        {
          // A second failure is reported with the first result code and the error message of the
          // second response.
          throw new RestClientException( "Request failed on second try (" + resultCode + "): " + AbacusRestClient.createErrorMessage( response ));
        }
        data = response.getBody();
        break;
      default:
        // Any other code, such as unknown_error, fails without a retry.
        throw new RestClientException( "Request failed (" + resultCode + "): " + AbacusRestClient.createErrorMessage( response ));
    }
    // The returned headers are those of the last response, so a retried call reports the headers
    // of the resent request.
    return new Pair<HttpHeaders, T>( response.getHeaders(), data );
  }

  /**
   * Download into the stream and retry once with a new session if the session is invalid
   * 
   * @param communicationState
   * @param requestParts
   * @param out
   * @return Header
   * @throws Exception
   */
  private HttpHeaders downloadWithRetry( CommunicationState communicationState, MultiValueMap<String, Object> requestParts, OutputStream out ) throws Exception
  {
    // Downloads are posted without the pad headers that other requests send.
    HttpHeaders response = m_RestClient.postForStream( communicationState.session.accountInfo.apiUrl, new HttpEntity<MultiValueMap<String, Object>>( requestParts, null ), out );
    if( response == null )
    {
      throw new IOException( "No Response received from Server" );
    }

    // check code, probably retry
    String resultCode = readResultCode( response );
    switch (resultCode)
    {
      case "ok":
        break;
      case "credentials":

        initServerSession( communicationState );
        requestParts.set( "session", communicationState.session.id );

        // try again
        response = m_RestClient.postForStream( communicationState.session.accountInfo.apiUrl, new HttpEntity<MultiValueMap<String, Object>>( requestParts, null ), out );
        if( !"ok".equals( readResultCode( response )))
        {
          throw new RestClientException( "Request failed on second try (" + resultCode + "): " + AbacusRestClient.createErrorMessage( response ));
        }
        break;
      default:
        throw new RestClientException( "Request failed (" + resultCode + "): " + AbacusRestClient.createErrorMessage( response ));
    }
    return response;
  }

  /**
   * read result code from X-Server-Error-Message - if present - otherwise "ok"
   * 
   * @param response
   * @return result code
   */
  private static String readResultCode( HttpHeaders response )
  {
    // For example, an X-Server-Error-Message of "SESSION_INVALID" gives credentials, "timeout"
    // gives unknown_error, and no such header gives ok.
    if( response.containsKey( "X-Server-Error-Message" ))
    {
      if( "session_invalid".equalsIgnoreCase( response.get( "X-Server-Error-Message" ).get( 0 )))
      {
        return "credentials";
      }
      else
      {
        return "unknown_error";
      }
    }
    else
    {
      return "ok";
    }
  }

  private static AuthenticationStatus readAuthenticationStatus( HttpHeaders headers, ResponseInit body )
  {
    AuthenticationStatus authenticationStatus = null;

    // Without an X-Server-Error header, only the result granted is acceptable; any other result
    // throws IllegalStateException.
    if( !headers.containsKey( "X-Server-Error" ))
    {
      if( "granted".equals( body.result ))
      {
        authenticationStatus = AuthenticationStatus.Success;
      }
      else
      {
        throw new IllegalStateException( "No error in Response but result is not granted: " + body.result );
      }
    }
    else
    {

      if( headers.containsKey( "X-Server-Error-Reason" ))
      {
        final String authenStatus = headers.get( "X-Server-Error-Reason" ).get( 0 );

        try
        {
          // The reason must match an AuthenticationStatus constant name exactly; a name that
          // matches none becomes null and falls through to the checks below.
          authenticationStatus = AuthenticationStatus.valueOf( authenStatus );

        }
        catch (Exception e)
        {
          authenticationStatus = null;

        }
      }

      // As a fallback, if the X-Server-Error values include credentials or the body result is
      // credentials, the status becomes InvalidCredentials; for example, X-Server-Error
      // credentials with no reason header gives InvalidCredentials.
      if( authenticationStatus == AuthenticationStatus.Unknown || authenticationStatus == null )
      {
        if( headers.get( "X-Server-Error" ).contains( "credentials" ))
        {
          authenticationStatus = AuthenticationStatus.InvalidCredentials;
        }
        else if( "credentials".equals( body.result ))
        {
          authenticationStatus = AuthenticationStatus.InvalidCredentials;
        }
      }
    }

    // Any case left undecided, such as an error header with an unrecognized reason, ends as
    // Unknown.
    if( authenticationStatus == null )
    {
      authenticationStatus = AuthenticationStatus.Unknown;
    }

    return authenticationStatus;
  }

  private String readResultCode( HttpEntity<?> response ) throws Exception
  {
    Object body = response.getBody();
    // Streamed byte bodies carry no result field, so the code comes from the headers.
    if( body instanceof byte[] )
    {
      return readResultCode(response.getHeaders());
    }
    else if( body instanceof BaseResponse )
    {
      return ((BaseResponse) body).result;
    }
    else
    {
      // TODO read result without reflections (declare method in
      // ResponseClient)
      return (String) body.getClass().getField( "result" ).get( body );
    }
	
  }
}
