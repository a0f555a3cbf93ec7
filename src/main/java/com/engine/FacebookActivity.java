/*
 * Connects native game code to the Facebook SDK: static C2J entry points either read cached
 * profile, friend and score data from the single live activity, or post messages to a main-thread
 * handler that runs share, invite and score-upload actions. When a session changes or the activity
 * resumes, FetchFacebookInfo sends one batch of three requests: the user, the friends and this
 * app's scores. Their callbacks fill mFBCurrentFBUser, mFBFriends and mFBListFriendsScoresMap. The
 * batch callback then either marks the data ready and calls nativeFBFetchSuccess, or retries
 * through onFBFetchError up to a limit. A score upload passes through a pending-action step that
 * first asks for publish permission if it is missing, and finishes when the session reports an
 * updated token.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Facebook hooks declared by GooglePayActive. The lifecycle overrides forward to a
 * UiLifecycleHelper, whose status callback sends every session change into onSessionStateChange.
 */
public class FacebookActivity extends GooglePayActive {

	
	private static final String FB_TAG = "FacebookActivity";
	
	/**
	 * Set to the newest instance in onCreate. While it is null, the C2J getters answer "" or 0
	 * instead of touching instance state.
	 */
	private static FacebookActivity mFBActivity = null;
	
	/**
	 * Protected settings that start empty and are only read in this class. The app ID names the
	 * scores endpoint, filters score entries and configures the login button. The name,
	 * description and link fill the share dialog, and the invite message fills the request dialog.
	 */
	protected String mFBAppID = "";
	protected String mFBAppName = "";
	protected String mFBAppDes = "";
	protected String mFBAppLink = "";
	protected String mFBInviteMessage = "";
	/**
	 * Facebook function
	 */
	private static final int HANDLER_FB_SHARE = 1;
	/**
	 * Codes for the mFBhandler switch; a message with any other code is ignored.
	 */
	private static final int HANDLER_FB_INVITE_REQUEST = 2;
	private static final int HANDLER_FB_REPORT_SCORE = 3;

	private static final String FB_PUBLISHPERMISSION = "publish_actions";

	
	/**
	 * Read permissions given to the login button and to ensureOpenSession when a session is
	 * opened.
	 */
	private static final List<String> FB_READPERMISSIONS = new ArrayList<String>() {{
		add("user_friends");
		add("public_profile");
	}};
	
	/**
	 * Static, so each onCreate replaces the helper and handler that the static entry points and
	 * lifecycle calls use.
	 */
	private static UiLifecycleHelper mFBuiHelper = null;
	private static Handler mFBhandler=null;
	
	
	/**
	 * Each getter takes a zero-based friend index, and any index outside the cached list gives "".
	 */
	public static String C2JFacebookGetInstallFriendFaceUrl(int id){
		return mFBActivity==null?"":mFBActivity.FBGetInstallFriendFaceUrl(id);
	}
	public static String C2JFacebookGetInstallFriendID(int id){
		return mFBActivity==null?"":mFBActivity.FBGetInstallFriendID(id);
	}
	public static String C2JFacebookGetInstallFriendName(int id){
		return mFBActivity==null?"":mFBActivity.FBGetInstallFriendName(id);
	}
	/**
	 * The index is turned into an ID first. Example: index 5 with three friends gives ID "", which
	 * has no map entry, so the score is "0".
	 */
	public static String C2JFacebookGetInstallFriendScore(int id){
		return mFBActivity==null?"":mFBActivity.FBGetInstallFriendScore(mFBActivity.FBGetInstallFriendID(id));
	}
	public static int C2JFacebookGetInstallFriendsAmount(){
		return mFBActivity==null?0:mFBActivity.FBGetInstallFriendsAmount();
	}
	public static String C2JFacebookGetMyFaceUrl(){
		return mFBActivity==null?"":mFBActivity.FBGetMyFaceUrl();
	}
	public static String C2JFacebookGetMyName(){
		return mFBActivity==null?"":mFBActivity.FBGetMyName();
	}
	/**
	 * Gives "" before the user profile has loaded, and "0" once it has loaded but no score entry
	 * matches the user's ID.
	 */
	public static String C2JFaebookGetMyScore(){
		return mFBActivity==null?"":mFBActivity.FBGetMyScore();
	}
	/**
	 * Posts a message instead of acting directly, so the dialog runs on the handler's thread.
	 * Before onCreate has built the handler, the call does nothing.
	 */
	public static void C2JFacebookInviteFirends(){
		if(FacebookActivity.mFBhandler!=null){
			Message msg = new Message();
			msg.what =HANDLER_FB_INVITE_REQUEST;
			FacebookActivity.mFBhandler.sendMessage(msg);
		}
	}
	/**
	 * True only when an activity exists and the active session is open.
	 */
	public static boolean C2JFacebookIsLogin(){
		return FacebookActivity.FBisLogin();
	}
	/**
	 * The score travels as a String in msg.obj and is cast back in handleMessage.
	 */
	public static void C2JFacebookReportScore(String score){
		if(FacebookActivity.mFBhandler!=null){
			Message msg = new Message();
			msg.what =HANDLER_FB_REPORT_SCORE;
			msg.obj = score;
			FacebookActivity.mFBhandler.sendMessage(msg);
		}
	}
	public static void C2JFacebookShared(){
		if(FacebookActivity.mFBhandler!=null){
			Message msg = new Message();
			msg.what =HANDLER_FB_SHARE;
			FacebookActivity.mFBhandler.sendMessage(msg);
		}
	}


    /**
     * Built in onCreate and used only through performClick, for both login and logout.
     */
    private LoginButton mLoginButton= null;
	/**
	 * True after a batch has returned the user, the friends and parsed scores. Cleared when the
	 * session stops being open, so the next open session fetches again.
	 */
	private boolean mbFBFetchAllReady;
	/**
	 * True while a batch is in flight. It blocks overlapping fetches from onResume and from
	 * session changes.
	 */
	private boolean mbFBFetchingWaiting;
	/**
	 * Set by the scores callback once a response body arrives. Reset when each fetch starts, so
	 * the batch check sees only this round.
	 */
	private boolean mbFBFetchingFriendsScores;
	/**
	 * Consecutive fetch failures. Reset to 0 only by a fully successful batch.
	 */
	private int muFBFetchErrorTimes;
	private boolean mFBcanPresentShareDialog;
	private GraphUser mFBCurrentFBUser;
	private List<GraphUser> mFBFriends;
    private String mFBReportScore;
    /**
     * Stops a second publish-permission request while one is outstanding. Cleared on every session
     * state change.
     */
    private boolean mFBpermissionSessionOpening;
    /**
     * Maps a user ID to a score string. Only entries whose application ID equals mFBAppID are
     * kept.
     */
    private Map<String, String> mFBListFriendsScoresMap = new HashMap<String, String>();

    
	final Handler publishHandler = new Handler();
    final Runnable publishPendingAction = new Runnable() {
        public void run() {
            handleFBPendingAction();
        }
    };
    
    
    /**
     * Work held back until publish permission is available; STATUS_SCORES means upload
     * mFBReportScore.
     */
    private static enum PendingAction {
    	NONE,
        STATUS_SCORES
    }
    private PendingAction mFBpendingAction = PendingAction.NONE;
    

//    FB Function
    
    private void FBActionInviteFriends()
    {
    	// The request dialog needs a session, so the call silently does nothing without one.
    	if(Session.getActiveSession()==null)
    		return;

    	Bundle params = new Bundle();
    	params.putString("message",mFBInviteMessage);

        // On success the dialog returns recipients under keys to[0], to[1] and so on. Example:
        // to[0] and to[1] present gives i = 2, then nativeFBInviteSuccess(2). A cancel or an error
        // reaches no native call.
        WebDialog requestsDialog = (
        				new WebDialog.RequestsDialogBuilder(this,Session.getActiveSession(),params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                            FacebookException error) {
                            if (error == null) {
                                // Count the recipients of the sent request (at most 100)
                            	int i=0;
                            	while(i<100)
                                {
                            		String s = values.getString("to[" + i + "]");
                            		if(s==null)
                            			break;
                                	i++;
                                }
                            	
                            	nativeFBInviteSuccess(i);
                            }
                        }
                    })
                    .build();
        requestsDialog.show();
    }
    
    private void FBActionShared()
    {
    	// Facebook Publish Setting
    	mFBcanPresentShareDialog = FacebookDialog.canPresentShareDialog(this,FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
        // Publish the post using the Share Dialog
    	if(mFBcanPresentShareDialog)
        {
            // Native success is reported as soon as the share dialog is presented, not when the
            // share finishes. onActivityResult only logs the dialog's outcome.
            FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
            mFBuiHelper.trackPendingDialogCall(shareDialog.present());   
            nativeFBShareSuccess();
            
        }
        else
        {
        	// The fallback needs a loaded user and publish permission. Without either, nothing is
        	// posted and native code hears nothing.
        	if(mFBCurrentFBUser!=null)
        	{
        		if(FBHasPublishPermission())
        		{
        			// The status text combines the user's first name with the current date string.
        			String message = String.format("Updating status for %1$s at %2$s",
                    mFBCurrentFBUser.getFirstName(), (new Date().toString()));
 	               
		            Request request = Request
			            .newStatusUpdateRequest(Session.getActiveSession(), message, 
			            null, null, new Request.Callback() {
		                    @Override
		                    public void onCompleted(Response response) {
		                                FacebookRequestError error = response.getError();
		                                if(error==null)
		                                {
		                                nativeFBShareSuccess();
		                                }
		                                else
		                                Log.e(FB_TAG, "actionShared Failed ");
		                        }
		                    });
		                    request.executeAsync();
        		}
        		
        	}
        }
    }
    
    /**
     * Posts mFBReportScore to /me/scores. An error is only logged: there is no retry and no native
     * callback.
     */
    private void FBActionUploadScores(){


    	if(Session.getActiveSession()==null)
    		return;
   		
   		Bundle params = new Bundle();
   		params.putString("score",mFBReportScore);
   		Request request = new Request(Session.getActiveSession(), "/me/scores",
   				params, HttpMethod.POST, new Request.Callback() {
           public void onCompleted(Response response) {
   	                FacebookRequestError error = response.getError();
   	                if(error!=null)
   	                {
   	                    Log.e(FB_TAG, error.getErrorMessage());
   	                }
       			}
   		});
		request.executeAsync();
    }
    
    private boolean FBHasPublishPermission() {
        Session session = Session.getActiveSession();
        // A null session counts as having no permission, so callers need not check for null first.
        return session != null && session.getPermissions().contains(FB_PUBLISHPERMISSION);
    }
    /**
     * Three outcomes when a session exists. With permission, the action runs now. With an open
     * session but no permission, the action stays pending and publish permission is requested
     * once. A session that is not open drops the action. With no session, the action runs only if
     * allowNoSession is set, and the only caller passes false.
     */
    private void FBPerformPublish(PendingAction action, boolean allowNoSession) {
        Session session = Session.getActiveSession();
        if (session != null) {
            mFBpendingAction = action;
            if (FBHasPublishPermission()) {
                // We can do the action right away.
                handleFBPendingAction();
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
            	if(mFBpermissionSessionOpening==false)
            	{
            		mFBpermissionSessionOpening=true;
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this,FB_PUBLISHPERMISSION));
            	}
            	return;
            }
            // A session that isn't open can't complete the action, so it doesn't stay pending.
            mFBpendingAction = PendingAction.NONE;
        }

        if (allowNoSession) {
            mFBpendingAction = action;
            handleFBPendingAction();
        }
    }
    
    /**
     * mFBReportScore is replaced before the check, so a waiting upload sends the newest value.
     * Example: "120" is reported while permission is pending, then "150" is reported and returns
     * false; when the token update arrives, "150" is uploaded. The handler ignores the return
     * value.
     */
    private boolean FBReportScores(String ScoreString){
    	
    	boolean ret =false;
    	
    	mFBReportScore=ScoreString;
    	// Facebook No Action
    	if(mFBpendingAction==PendingAction.NONE)
    	{
    		FBPerformPublish(PendingAction.STATUS_SCORES, false);
    		ret =true;
    	}
    	return ret;
    }
    
    public static boolean FBisLogin(){
    	boolean bLogin=false;
    	if(mFBActivity!=null)
    	{
	        Session session = Session.getActiveSession();
	        bLogin = session != null && session.isOpened();
        }
    	return bLogin;
    }
    
    private void FetchFacebookInfo(){
    	
    	
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());
        
        // Fetch once per open session, unless a fetch is already running
        if(	enableButtons && 
        	mbFBFetchAllReady==false &&  
        	mbFBFetchingWaiting==false)
    	{

            // Marked before the requests are sent, so calls made while the batch is in flight
            // return at once.
            mbFBFetchingWaiting = true;
            mbFBFetchingFriendsScores= false;
            mFBListFriendsScoresMap.clear();
        	// Each callback stores its result only if the session is still the active one, so a
        	// batch from an older session cannot overwrite current data.
        	Request MeRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                	FacebookRequestError error = response.getError();
    				if (error!=null) {
    	                Log.e(FB_TAG, error.toString());
    	                onFBFetchError();
    				} else if (session == Session.getActiveSession()) {
    					setCurrentFBUser(user);
    				}
                    
    				
    			}
        		});
	        
	        Request FriendsRequest = Request.newMyFriendsRequest(session,new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					FacebookRequestError error = response.getError();
    				if (error!=null) {
    	                Log.e(FB_TAG, error.toString());
    	                onFBFetchError();
    				} else if (session == Session.getActiveSession()) {
    					setFBFriends(users);
    				}
    			}});
	        
	        
	        
	        // Reads the scores of this app's users with a GET and no parameters. The URL embeds
	        // mFBAppID.
	        Request ScoresRequest = new Request(session, "/"+mFBAppID+"/scores", null, 
	        		HttpMethod.GET, new Request.Callback() {
	        			public void onCompleted(Response response) {
	                        FacebookRequestError error = response.getError();
	                        GraphObject go  = response.getGraphObject();
	                        // An entry is kept only if it has score, user.id and application.id,
	                        // and the application ID equals mFBAppID. Example: score "42", user id
	                        // "7", matching app gives the map entry "7" to "42". A JSON error
	                        // stops the loop but keeps the entries already stored.
	                        if(go!=null)
	                        {
	                        	mbFBFetchingFriendsScores = true;
	                        	mFBListFriendsScoresMap.clear();
	                        	try{
	                        		JSONObject jso = go.getInnerJSONObject();
	                        		JSONArray m_jArry = jso.getJSONArray("data");
	                        		for (int i = 0; i < m_jArry.length(); i++) {
		                                JSONObject jo_inside = m_jArry.getJSONObject(i);
		                                if(jo_inside.has("score")&&jo_inside.has("user")&&jo_inside.has("application"))
		                                {
			                                String score = jo_inside.getString("score");
			                                
			                                JSONObject jo_app = jo_inside.getJSONObject("application");
			                                if(jo_app.has("id"))
			                                {
				                                String appID =jo_app.getString("id");
				                                
				                                
				                                JSONObject jo_user = jo_inside.getJSONObject("user");
				                                if(jo_user.has("id"))
				                                {
					                                String userID =jo_user.getString("id");
					                                
					                                if(appID.equals(mFBAppID))
					                                {
					                                mFBListFriendsScoresMap.put(userID, score);
					                                }
				                                }
			                                }
		                                }
	                        		}
	                        	}
	                        	catch(Throwable t){
	                        	 	t.printStackTrace();
	                        	}
	                        }
	                        else if(error!=null)
	                        {
	                        	Log.e(FB_TAG, "Fetch Scores Failed ");
	                            onFBFetchError();
	                        }
	        			}});
	            
	            
	        // The batch callback runs after all three requests. Success needs a user, a friend
	        // list and parsed scores; anything else counts as a failure and may retry.
	        RequestBatch requestBatch = new RequestBatch(MeRequest, FriendsRequest, ScoresRequest);

        	requestBatch.addCallback(new RequestBatch.Callback() {
           		
           		@Override
           		public void onBatchCompleted(RequestBatch batch) {

           			if(getCurrentFBUser()!=null&&getFBFriends()!=null&&mbFBFetchingFriendsScores==true)
           			{
           				mbFBFetchAllReady=true;
           				mbFBFetchingWaiting =false;
           				muFBFetchErrorTimes=0;
    	                Log.w(FB_TAG, "Fetch Facebook all finish");
           				nativeFBFetchSuccess();
           			}
           			else
           			{
    	                Log.e(FB_TAG, "FetchLoginInfo Failed ");
           				onFBFetchError();
           			}
           		}
           		});
		    
       	requestBatch.executeAsync();

    	}
    }
    

    
    
    @SuppressLint("HandlerLeak") 
    private void createFBHandler() {
    	// Built without a Looper argument, so it binds to the thread running onCreate, which is
    	// the main thread, and all actions run there.
    	mFBhandler=new Handler()
    	{ 
    	    @Override
    	    public void handleMessage(Message msg) { 
    	        super.handleMessage(msg); 
    	        switch(msg.what){
    	        case HANDLER_FB_SHARE:
    	        	FBActionShared();
    	        	break;

    	        case HANDLER_FB_INVITE_REQUEST:
    	        	FBActionInviteFriends();
    	        	break;
                
    	        case HANDLER_FB_REPORT_SCORE:
	        		String ScoreString = (String) msg.obj;
	        		FBReportScores(ScoreString);
	            	break;
    	        }
    	    } 
    	}; 
    }
    

    /**
     * The Facebook Share Dialog for the app link
     */
    private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
        return new FacebookDialog.ShareDialogBuilder(this)
                .setName(mFBAppName)
                .setDescription(mFBAppDes)
                .setLink(mFBAppLink);
    }
    
    
    /*---------------------------------------------- Session function -------------------------------------------------*/
    private boolean ensureOpenSession() {
        // Starts an open with the login UI allowed and returns false. The outcome arrives later
        // through onSessionStateChange.
        if (Session.getActiveSession() == null||!Session.getActiveSession().isOpened()) {
            Session.openActiveSession(this,true, FB_READPERMISSIONS,
                  new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state,
                        Exception exception) {
                        onSessionStateChange(session, state, exception);
                    }
                  });
            return false;
        }
        return true;
    }
    
    private void handleFBPendingAction() {
        PendingAction previouslyPendingAction = mFBpendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        mFBpendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case STATUS_SCORES:
            	
            	FBActionUploadScores();
                break;
            case NONE:
            	break;
        }
    }
    
    /**
     * Failures 1 to 9 retry at once; the 10th and any later ones do not. Because the count resets
     * only on success, once the limit is reached each resume or session change makes one attempt
     * without automatic retries.
     */
    private void onFBFetchError(){
    	mbFBFetchingWaiting = false;
    	muFBFetchErrorTimes +=1 ;
    	if(muFBFetchErrorTimes<10)
    	{
    		FetchFacebookInfo();
    	}
    }
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // The cancellation alert appears only when an action was waiting and the exception shows
        // the user declined or authorization failed. Clearing the action stops it from running
        // later.
        if (mFBpendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException)) {
                    new AlertDialog.Builder(this)
                        .setTitle("Cancelled")
                        .setMessage("Unable to perform selected action because permissions were not granted.")
                        .setPositiveButton("OK", null)
                        .show();
                    mFBpendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handleFBPendingAction();
        }
        // Cleared for every state, so the next publish attempt can ask for permission again.
        mFBpermissionSessionOpening=false;
        // A closed session's data is fetched anew when a session opens again.
        if (!session.isOpened())
        	mbFBFetchAllReady = false;
        // Safe to call on every change, because FetchFacebookInfo does nothing unless the session
        // is open and no fetch is ready or in flight.
        FetchFacebookInfo();

    }

    
    
    
    /*---------------------------------------------- LifeCycle function -------------------------------------------------*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the helper finish login and share-dialog calls. The dialog callbacks
        // only log.
        mFBuiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.d(FB_TAG, "Success!");
            }

            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.d(FB_TAG, String.format("Error: %s", error.toString()));
            }
        });
    }
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

    	mFBActivity=this;
    	mbFBFetchAllReady = false;
    	mbFBFetchingWaiting=false;
    	mFBpermissionSessionOpening=false;
    	mFBFriends=null;
    	mFBCurrentFBUser=null;
    	// Until a score is reported, an upload would send "0".
    	mFBReportScore="0";
    	mbFBFetchingFriendsScores=false;
    	mFBListFriendsScoresMap.clear();
        
    	createFBHandler();
        // Every state change is logged, with the exception message when one exists, and then
        // handled by onSessionStateChange.
        mFBuiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
            @Override
            public void call(final Session session, final SessionState state, final Exception exception) {
            	if(exception!=null)
            	{
                Log.d(FB_TAG, "Session state changed: " + state+exception.getMessage());
            	}
            	else
            	{
                    Log.d(FB_TAG, "Session state changed: " + state);
            	}
                onSessionStateChange(session, state, exception);
            }
        });
        // Lets the helper restore or create the session using the saved state bundle.
        mFBuiHelper.onCreate(icicle);
    	
        

		mLoginButton = new LoginButton(this);
		// mFBAppID is read once here, so a value assigned after this point does not reach the
		// button.
		mLoginButton.setApplicationId(mFBAppID);
		mLoginButton.setReadPermissions(FB_READPERMISSIONS);
		
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFBuiHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFBuiHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFBuiHelper.onResume();
        // Records an app activation for Facebook app event reporting on each resume.
        AppEventsLogger.activateApp(this);

        // Fetches on every resume. It does nothing while the session is closed, a fetch is in
        // flight or data is already ready.
        FetchFacebookInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFBuiHelper.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    

	public GraphUser getCurrentFBUser() {
		return mFBCurrentFBUser;
	}

	private void setCurrentFBUser(GraphUser mCurrentFBUser) {
		this.mFBCurrentFBUser = mCurrentFBUser;
	}

	public List<GraphUser> getFBFriends() {
		return mFBFriends;
	}

	public void setFBFriends(List<GraphUser> mFBFriends) {
		this.mFBFriends = mFBFriends;
	}
	public GraphUser getFBFriend(int index) {
		// Gives null before friends load or when the index is at or past the end of the list.
		return (mFBFriends!=null && mFBFriends.size()>index) ? mFBFriends.get(index) : null;
	}
	/**
	 * Native callbacks for a presented share, a complete fetch and a sent invite, which carries
	 * the recipient count.
	 */
	public native void nativeFBShareSuccess();
	public native void nativeFBFetchSuccess();
	public native void nativeFBInviteSuccess(int InviteAmount);
	
	public String FBGetInstallFriendFaceUrl(int FriendIndex){
		// Builds the Graph picture URL from the friend's ID. An index out of range or an unloaded
		// list gives "".
		return (mFBFriends==null || FriendIndex < 0 || FriendIndex >=mFBFriends.size())?"":"https://graph.facebook.com/" + mFBFriends.get(FriendIndex).getId()+   "/picture"; 
	}
	public String FBGetInstallFriendID(int FriendIndex){
		return (mFBFriends==null || FriendIndex <0 || FriendIndex >=mFBFriends.size() )?"":mFBFriends.get(FriendIndex).getId();
	}
	public String FBGetInstallFriendName(int FriendIndex){
		return (mFBFriends==null || FriendIndex < 0 || FriendIndex >=mFBFriends.size())?"":mFBFriends.get(FriendIndex).getName();
	}
	public String FBGetInstallFriendScore(String FriendID){
		// A friend with no matching score entry reads as "0".
		return mFBListFriendsScoresMap.containsKey(FriendID)?mFBListFriendsScoresMap.get(FriendID):"0";
	}
	public int FBGetInstallFriendsAmount(){
		return mFBFriends==null?0:mFBFriends.size();
	}
	public String FBGetMyFaceUrl(){
		return mFBCurrentFBUser==null?"":"https://graph.facebook.com/" + mFBCurrentFBUser.getId()+   "/picture"; 
	}
	public String FBGetMyName(){
		return mFBCurrentFBUser==null?"":mFBCurrentFBUser.getName();
	}
	public String FBGetMyScore(){
		// Looks up the user's own ID in the same score map as friends, since the app scores
		// response covers the user too.
		return mFBCurrentFBUser==null?"":
				(mFBListFriendsScoresMap.containsKey(mFBCurrentFBUser.getId())?
						mFBListFriendsScoresMap.get(mFBCurrentFBUser.getId()):"0");
	}
	/**
	 * Login and logout both click the same button, which acts on the current session state to log
	 * in or out.
	 */
	@Override
    protected void FacebookLogin(){
    	mLoginButton.performClick();
    }
	@Override
    protected void FacebookLogout(){
    	mLoginButton.performClick();
    }
	@Override
    protected boolean IsSupportFacebook(){
    	// Tells the base class that this build supports Facebook.
    	return true;
    }
}
