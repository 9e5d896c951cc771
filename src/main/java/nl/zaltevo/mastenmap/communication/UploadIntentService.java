package nl.zaltevo.mastenmap.communication;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;
import nl.zaltevo.mastenmap.db.DatabaseManager;
import nl.zaltevo.mastenmap.model.DataWrappers;
import nl.zaltevo.mastenmap.model.PhotoMarker;
import nl.zaltevo.mastenmap.util.Camera;

/**
 * IntentService handles one intent at a time on a worker thread, so the m-fields hold only the
 * current upload's data.
 */
public class UploadIntentService extends IntentService {
    private String mAccesstoken;
    private String mFilePath;
    private Uri mUri;

    /**
     * IntentService construction calls parent
     */
    public UploadIntentService() {
        super("UploadIntentService");
    }

    public String mId;
    public String mLat;
    public String mLng;
    public String mAuthor;
    public String mComment;
    public static final String ACTION_RESP = "nl.zaltevo.mastenapp.MESSAGE_PROCESSED";
    public static final int ACTION_UPLOAD_READY = 110;
    public static final int ACTION_UPLOAD_START = 100;
    public static final int ACTION_UPLOAD_FAILED = 113;
    public static final String PARAM_IN_FILEPATH = "filepath_param";
    public static final String ACTION_CODE = "action_code";

    /**
     * Reads the photo marker from the intent, uploads the picture and
     * broadcasts the progress.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // get parameters form intent
        PhotoMarker pm = intent.getParcelableExtra("param_photomarker");
        // A missing "param_photomarker" extra makes pm null and fails here.
        mId = pm.getId();
        mLat = pm.getLat();
        mLng = pm.getLng();
        mFilePath = pm.getPath();
        mAuthor = pm.getAuthor();
        mComment = pm.getComment();
        mUri = pm.getUri();

        // telling the user
        String path = mUri != null ? mUri.toString() : mFilePath;
        // A content Uri takes precedence over the file path. The same string identifies the upload
        // in all three broadcasts.
        sendBroadcastMessage(R.string.upload_start, ACTION_UPLOAD_START, path);

        // actual upload
        boolean uploaded = doUpload(path);

        if (uploaded) {
            // tell the user and clean up
            sendBroadcastMessage(R.string.upload_ready, ACTION_UPLOAD_READY, mUri != null ? mUri.toString() : mFilePath);
            if (mUri == null) {
                // Only path-based uploads are temporary camera files. Uri content is left
                // untouched.
                Camera.deleteTempFoto(path);
            }
            // The database row is removed only after a successful upload, so failed uploads stay
            // stored.
            checkOut(mId);
        } else {
            // something went wrong!
            sendBroadcastMessage(R.string.upload_fail, ACTION_UPLOAD_FAILED, path);
        }
    }

    /**
     * This will try three times to upload a file. If the upload was not accepted, it will refresh the token
     * before trying again.
     */
    private boolean doUpload(String filepath){
        ServiceProvider serviceProvider  = new ServiceProvider(getApplicationContext(), "user");
        int counter = 3;
        while(counter>0){
            // Decremented before the attempt, so exceptions also use up one of the three tries.
            counter--;
            try {
                // The token is fetched on every attempt, so a refreshed token is picked up by the
                // next try.
                mAccesstoken = serviceProvider.getAccessToken();
                String response;

                // send http request
                if(mUri != null){
                    response = UploadPictureTask.handlePictureByUri("image/jpeg", mAccesstoken, mId, mLat, mLng,
                            mAuthor, mComment, mUri, getApplicationContext());
                } else {
                    response = UploadPictureTask.handlePictureByPath(filepath, "image/jpeg", mAccesstoken, mId, mLat, mLng,
                            mAuthor, mComment);
                }

                // interpret the result
                DataWrappers.ServerUploadResponseWrapper dataWrapper = parseServerResponse(response);
                // A null or empty response gives a null wrapper, which counts as failure and
                // triggers a token refresh.
                if (dataWrapper != null && dataWrapper.success) {
                    // the upload went through
                    return true;
                } else {
                    // something went wrong... let's see if it was because of the token
                    serviceProvider.performRefreshToken();
                    continue;
                }
            } catch (Exception e) {
                // Exceptions, including malformed JSON, skip the token refresh and go straight to
                // the next attempt.
                e.printStackTrace();
            }
        }
        // after three attempts it failed
        return false;
    }

    /**
     * removes the photomarker from the database, it was sent, we do not need it anymore
     */
    private void checkOut(String mid) {
        DatabaseManager.getInstance(getApplicationContext()).deletePhotoMarker(mid);
    }

    /**
     * This method will send a broadcast to inform user (through the activities) about the
     * current state of uploads.
     */
    private void sendBroadcastMessage(int messageInt, int actionCode, String filepath) {
        String messageTxt = getResources().getString(messageInt);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_RESP);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(ACTION_CODE, actionCode);
        // Receivers read the localized message under "omsg". The action code tells start, ready
        // and failed apart.
        broadcastIntent.putExtra("omsg", messageTxt);
        broadcastIntent.putExtra(PARAM_IN_FILEPATH, filepath);
        sendBroadcast(broadcastIntent);
    }

    private DataWrappers.ServerUploadResponseWrapper parseServerResponse(String rawJsonString){
        // deserialization
        Gson gson = new Gson();
        DataWrappers.ServerUploadResponseWrapper data = gson.fromJson(rawJsonString,
                DataWrappers.ServerUploadResponseWrapper.class);
        return data;
    }
}
