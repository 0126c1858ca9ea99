/*
 * Runs the app's launch screen: it schedules a repeating alarm, sets first-run preferences, then
 * chains background tasks. StartTask waits for a push registration id and restarts itself until
 * one exists, then prepares request settings and a hardware-acceleration preference. When it
 * completes it starts RegistrationPost and UpdateCheckTask. UpdateCheckTask calls upDateImageFile,
 * which syncs the images and voices the server lists into local storage and a cache database,
 * reporting progress to the UI through mHandler. The splash then opens either the opening movie on
 * first run or MainWebViewActivity and finishes; shared state lives in the "pref" and "Pref"+app
 * name preference files and in UInfoSingleton.
 */
package jp.co.misarel.avatardrive.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Settings;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import jp.co.brisarex.android.activity.AppConstant;
import jp.co.brisarex.android.libs.AccessUtils;
import jp.co.brisarex.android.libs.UtilsLog;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.lib.CacheDBHelper;
import jp.co.misarel.avatardrive.lib.Constant;
import jp.co.misarel.avatardrive.lib.JSONHelper;
import jp.co.misarel.avatardrive.lib.UInfoSingleton;
import jp.co.misarel.avatardrive.lib.Util;
import jp.co.misarel.avatardrive.lib.WebViewCacheDBHelper;
import jp.co.misarel.avatardrive.view.ProgressLoadLabel;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private TextView loadStateText;
	
	private LinearLayout splashLogo;
    private ImageView splashLogoImage;
	private FrameLayout loadingView;
	private FrameLayout zakoView;
	private FrameLayout load_ErrView;
	private LinearLayout load_ErrListView;
	private Button load_ErrButtonView;
	private Button load_ErrOutPutButtonView;
	private ProgressLoadLabel loadingProgress;
    /**
     * Holds the same instance as this, so the inner task classes can reach the activity's
     * preferences and start activities.
     */
    private Activity myref;
    private SharedPreferences pref;
    
    private AppConstant mAppConstant;
    private int loadcount =0;
    private boolean mInitFlag = false;
    /**
     * Collects readable failure messages from upDateImageFile, appended on the worker thread;
     * nothing in this class clears it.
     */
    ArrayList<String> ErrList = new ArrayList<String>();
    /**
     * Created in a field initializer while the activity is built on the main thread, so everything
     * posted to it runs on the UI thread.
     */
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        
        myref = this;
        getUuid();

        //アラームの設定。
        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Schedules AlarmReceiver every 60 seconds starting now, on the elapsed-realtime clock,
        // which does not wake a sleeping device. Every launch builds the same PendingIntent
        // (request code 0, FLAG_UPDATE_CURRENT), so setRepeating replaces any earlier alarm
        // instead of adding another.
        Intent mIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
        int requestCode = 0;
        PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long firstTime = SystemClock.elapsedRealtime();
        int interval = 60*1000;
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, interval, pendIntent);
        
        mAppConstant = new Constant();
        
        splashLogo = (LinearLayout) findViewById(R.id.login_splash_logo);
        splashLogoImage = (ImageView) findViewById(R.id.login_splash_logo_image);
        splashLogoImage.setOnTouchListener(loadtouchlistener);
        loadingView = (FrameLayout) findViewById(R.id.login_loading);
        loadStateText = (TextView) findViewById(R.id.login_load_text);
        loadingProgress = (ProgressLoadLabel) findViewById(R.id.login_load_progress);
        
        zakoView = (FrameLayout) findViewById(R.id.login_zakoview);
        load_ErrView = (FrameLayout) findViewById(R.id.login_err);
        load_ErrListView = (LinearLayout) findViewById(R.id.login_err_list);
        load_ErrButtonView = (Button) findViewById(R.id.login_err_ok);
        load_ErrOutPutButtonView = (Button) findViewById(R.id.login_err_output);
        
        UtilsLog.printdLog("SplashActivity","GCM End");
        
        // Runs once per install: ModeInit stays false only until this block commits it, so
        // lowSpecMode is forced to true on first launch and left alone afterwards.
        SharedPreferences modePref = getApplicationContext().getSharedPreferences("pref", Activity.MODE_PRIVATE);
        boolean ModeInit = modePref.getBoolean("ModeInit", false);
        if ( ModeInit == false) {
        	mInitFlag = true;
        	SharedPreferences.Editor editor = modePref.edit();
        	 
        	editor.remove("lowSpecMode");
        	
        	editor.putBoolean("lowSpecMode", true);
        	editor.putBoolean("ModeInit", true);
        	
            editor.commit();
        }
        
        // Starts the launch chain; every step after the splash is driven from
        // StartTask.onPostExecute.
        new StartTask().execute();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume, not only the first: reports the app install to Facebook
    	// asynchronously with the configured app id.
    	Settings.publishInstallAsync(this, getString(R.string.facebook_app_id));
    }
    
    /**
     * Loads or creates the device id kept in the "Pref"+app name file as "<random UUID>,<version>"
     * and mirrors it into UInfoSingleton. An empty stored value creates a new id. An existing one
     * keeps its UUID part and rewrites only a differing version part, e.g. "abc,0.9.0" becomes
     * "abc,1.0.0". A stored value must contain a comma, because nowUID[1] is read unconditionally.
     */
    private void getUuid() {
    	pref = this.getSharedPreferences("Pref"+ getString(R.string.app_name), Activity.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pref.edit();
    	
    	//UUIDを取得
    	UtilsLog.printdLog("UUID", pref.getString("uuid", "") + "," + pref.getString("strkey", ""));
    	UInfoSingleton.getInstance().setUniqueId(pref.getString("uuid", ""));
    	
    	//もしUUIDが空だったら作成
    	if ("".equals(UInfoSingleton.getInstance().getUniqueId())){
    		String mUuid = UUID.randomUUID().toString();
    		StringBuilder strBuf = new StringBuilder(64);
    		String version = "1.0.0";
    		
    		strBuf.append(mUuid);
    		strBuf.append(",").append(version);
    		
    		UInfoSingleton.getInstance().setUniqueId(strBuf.toString());
    		editor.putString("uuid", UInfoSingleton.getInstance().getUniqueId());
    		editor.commit();
    	}
    	else{
    		StringBuilder strBuf = new StringBuilder(64);
    		String version = "1.0.0";
    		String[] nowUID = UInfoSingleton.getInstance().getUniqueId().split(",");
    		
    		UtilsLog.printdLog("UUID", "UUIDSPL manifestver=" + UInfoSingleton.getInstance().getAppVersion() +  " uuidver=" + version + " nowver=" + nowUID[1]);

    		if (!version.equals(nowUID[1])) {
        		strBuf.append(nowUID[0]).append(",").append(version);
        		
        		UInfoSingleton.getInstance().setUniqueId(strBuf.toString());
        		editor.putString("uuid", UInfoSingleton.getInstance().getUniqueId());
        		editor.commit();
    		}
    	}
    }
    
    /**
     * Attached to the error screen's back text. It reruns the whole update check, but only when
     * AccessUtils reports a connection; otherwise the tap does nothing.
     */
    private View.OnClickListener backTextListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (AccessUtils.isConnected(SplashActivity.this)) {
        		new UpdateCheckTask().execute();
        	}
		}
	};
	
	/**
	 * Returning true consumes every touch on the splash logo, so nothing beneath it reacts.
	 */
	private View.OnTouchListener loadtouchlistener = new View.OnTouchListener() {
		@Override public boolean onTouch(View v, MotionEvent e) {
			e.getAction();
			return true;
		}
	};
	
	private Animation.AnimationListener loadanimelistener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {}
	};

	
	/**
	 * Callable from the worker thread because the view updates are posted to mHandler and run on
	 * the UI thread. The percentage is now / max * 100, truncated: now 3 and max 12 give 25.
	 * Callers invoke it only inside loops over non-empty lists, so max is at least 1.
	 */
	public void setLoadState(final int now, final int max) {
		mHandler.post(new Runnable() {
			public void run() {
				loadStateText.setText(getString(R.string.start_download) + now + "/" + max);
				loadingProgress.setProgress((int)(now/(float)max*100));
			}
		});
	}
	
	/**
	 * Removes the WebView cache entry for Url, but only below Honeycomb (API 11); on newer
	 * versions it does nothing. Any exception is printed and swallowed, and the database is closed
	 * in finally either way.
	 */
	public void deleteCacheDB(String Url){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			WebViewCacheDBHelper wcdh = new WebViewCacheDBHelper(SplashActivity.this);
			SQLiteDatabase cdb = null;
			try{
				cdb = wcdh.getWritableDatabase();
				wcdh.deleteDB(cdb,SplashActivity.this,Url);
			}catch(Exception e){
				e.printStackTrace();
				
			}finally{
				if(cdb != null){
					cdb.close();
				}
			}
		}
	}
    
	/**
	 * Runs on UpdateCheckTask's worker thread. It sends the last saved updateDate (default
	 * "0000-00-00 00:00:00") to getImageList and reads DATE plus FILES and VOICES lists whose
	 * entries carry URL and DATE. Entries whose URL and DATE pair is not yet in the cache database
	 * are downloaded and recorded. It returns false only when no response arrives; failed
	 * downloads are added to ErrList but it still returns true.
	 */
	public boolean upDateImageFile(){
		boolean updated = false;
		
		String url = getString(R.string.top_url) + "nativeConnection/getImageList";
		
		pref = getSharedPreferences("pref",Activity.MODE_PRIVATE);
		String updatedtime = pref.getString("updateDate", "0000-00-00 00:00:00");
		String newUpdatetime = "";
		
		List<NameValuePair> nameValuePair   = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("updateDate",updatedtime));
        DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpParams httpParams = AccessUtils.makeHttpParams(
	    		httpClient, 
	    		UInfoSingleton.getInstance().getUseragent(), 
	    		UInfoSingleton.getInstance().getAuthenticationKey());
	    
	    String response = Util.httpPost(nameValuePair, httpParams, httpClient , url);
	    if(response != null){
		    CacheDBHelper cdbHelper = new CacheDBHelper(SplashActivity.this);
		    boolean failedUpdateFlag = false;
		    UtilsLog.printdLog(getClass().getName(), "成功：" + response);
			JSONHelper json=new JSONHelper(response);
    		if(json.rootObject != null){
    			JSONHelper.JSONField json_Date = json.SearchName("DATE");
    			if(json_Date != null){
    				if(json_Date.Data.equals("")){
	    				UtilsLog.printdLog(getClass().getName(), "最終更新日：なし");
    				}else{
    					UtilsLog.printdLog(getClass().getName(), "最終更新日：" + json_Date.Data);
    					newUpdatetime = json_Date.Data;
    				}
    			}
    			// One counter covers both lists: 4 files and 2 voices give a total of 6.
    			// setLoadState reports 0 through 5, each value before its item is processed.
    			int download_data_count = 0;
    			int files_count = 0;
    			int voices_count = 0;
    			
    			JSONHelper.JSONField json_files = json.SearchName("FILES");
    			if(json_files != null){
    				files_count = json_files.Childs.length;
    			}
    			JSONHelper.JSONField json_voices = json.SearchName("VOICES");
    			if(json_voices != null){
    				voices_count = json_voices.Childs.length;
    			}
    			download_data_count = files_count + voices_count;
    			int now = 0;
    			if(json_files != null){
    				for(int i=0;i<json_files.Childs.length;i++){
    					setLoadState(now,download_data_count);
    					JSONHelper.JSONField tJSON = json_files.Childs[i];
    					// Entries without children still advance progress, but they are only
    					// logged as invalid.
    					if(tJSON.Childs != null){
    						JSONHelper.JSONField tURL = tJSON.SearchName("URL");
    						JSONHelper.JSONField tDATE = tJSON.SearchName("DATE");
    						UtilsLog.printdLog(getClass().getName(), "更新データ：" + tURL.Data + ":" + tDATE.Data);
    						// search is true when this URL with this DATE is already recorded, so
    						// unchanged entries are skipped and a new DATE forces a re-download.
    						if(!cdbHelper.search(tURL.Data,tDATE.Data)){
		    					// download images
	    						deleteCacheDB(tURL.Data);
	    						if(!QuestBattleActivity.downloadPngFile(this, tURL.Data, true)){
	    							UtilsLog.printdLog(getClass().getName(), "更新データ：ダウンロード失敗");
	    							ErrList.add("画像更新:ダウンロード失敗\n　　" + json_files.Childs[i].Data);
	    							failedUpdateFlag = true;
	    						}else{
									/////////////////// データベースに追加する
									SQLiteDatabase tdb = null;
									// The pair is written only after a successful download, so a
									// failed item stays unrecorded and search still misses it on
									// the next run. Database errors here are ignored.
									try{
										tdb = cdbHelper.getWritableDatabase();
										cdbHelper.writeDB(tdb, tURL.Data, tDATE.Data);
									}catch(Exception e){
									}finally{
										if(tdb != null){
									    	tdb.close();
									    }
									}
	    						}
    						}
    					}else{
							UtilsLog.printdLog(getClass().getName(), "更新データ：無効");
    					}
    					now++;
    				}
    			}
    			if(json_voices != null){
    				for(int i=0;i<json_voices.Childs.length;i++){
    					setLoadState(now,download_data_count);
    					JSONHelper.JSONField tJSON = json_voices.Childs[i];
    					if(tJSON.Childs != null){
    						JSONHelper.JSONField tURL = tJSON.SearchName("URL");
    						JSONHelper.JSONField tDATE = tJSON.SearchName("DATE");
							Log.d(getClass().getName(), "音声データ：" + tURL.Data + ":" + tDATE.Data);
    						if(!cdbHelper.search(tURL.Data,tDATE.Data)){
		    					// download voices
	    						if(!QuestBattleActivity.downloadPngFile(this, tURL.Data, true)){
	    							UtilsLog.printdLog(getClass().getName(), "音声データ：ダウンロード失敗");
	    							ErrList.add("音声更新:ダウンロード失敗\n　　" + json_voices.Childs[i].Data);
	    							failedUpdateFlag = true;
	    						}else{
									/////////////////// データベースに追加する
									SQLiteDatabase tdb = null;
									try{
										tdb = cdbHelper.getWritableDatabase();
										cdbHelper.writeDB(tdb, tURL.Data, tDATE.Data);
									}catch(Exception e){
									}finally{
										if(tdb != null){
									    	tdb.close();
									    }
									}
	    						}
    						}
    					}else{
							UtilsLog.printdLog(getClass().getName(), "音声データ：無効");
    					}
    					now++;
    				}
    			}
    		}else{
    			// rootObjectがnullの場合
    			failedUpdateFlag = true;
    		}
    		// The new date is saved only when every listed download succeeded and the server sent
    		// a non-empty DATE. After saving it, every cache row is deleted, including those
    		// written above.
    		if(failedUpdateFlag == false){
    			if(!newUpdatetime.equals("")){
    				//////// 最終更新日を記録しておく
	    			pref = getSharedPreferences("pref",Activity.MODE_PRIVATE);
	    			SharedPreferences.Editor e = pref.edit();
	    			e.putString("updateDate", newUpdatetime);
	    			e.commit();
	    			/////////////////// データベースを一旦クリアする
					SQLiteDatabase tdb = null;
					try{
						tdb = cdbHelper.getWritableDatabase();
						cdbHelper.AlldeleteDB(tdb);
					}catch(Exception e1){
					}finally{
						if(tdb != null){
					    	tdb.close();
					    }
					}
    			}
    			// 成功
    			updated = true;
    		}else{		// 画像更新に失敗しても起動可にする
    			// Failed downloads still let the app start; their messages remain in ErrList.
    			updated = true;
    		}
	    }else{
    		// ResponseがNULLの場合
    		UtilsLog.printdLog(getClass().getName(), "ERR：画像の更新に失敗しました");
    		// A null response is the only path that returns false, which UpdateCheckTask turns
    		// into startFlag = false.
    		ErrList.add("画像更新:更新APIのレスポンスなし");
    		updated = false;
    	}
		
		return updated;
	}
	/*#################################################################################################
	 *    画像ダウンロード
	 *#################################################################################################*/
	public static boolean downloadPngFile(Context context,String url){
		// Downloads the image at url, decodes it and stores it as PNG under the files directory.
		// It returns true only when the file was written.
		boolean result = false;
		HttpURLConnection con;
		Bitmap bitmap = null;
		String filePath = null;
		
		// The local path is the text after the img_url string. The URL must contain that string,
		// or indexing [1] throws. Paths that resolve outside the files directory are refused
		// before any network access.
		String tempUrl = url.split(context.getString(R.string.img_url))[1];
		filePath = context.getFilesDir().getAbsolutePath() + "/" + tempUrl ;
		
		UtilsLog.printdLog(context.getClass().getName(), "gettingbspath : " + filePath);
		
		if(!isInsideDir(context.getFilesDir(), new File(filePath))){
			return false;
		}
		
		URL connectUrl = null;
		try {
			connectUrl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		}
		// Allows up to 10 attempts with 1-second connect and read timeouts. Only timeout or I/O
		// errors use up an attempt. A successful connection ends the loop even if decoding returns
		// null, and that case then fails below.
		int retry_max = 10;
		while(retry_max > 0){
			try {
				con = (HttpURLConnection) connectUrl.openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(1000);
				con.setReadTimeout(1000);
				con.connect();
				InputStream in = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				break;
			} catch (SocketTimeoutException e) {
				retry_max--;
				e.printStackTrace();
				bitmap = null;
				continue;
			} catch (IOException e) {
				retry_max--;
				e.printStackTrace();
				bitmap = null;
				continue;
			}
		}
		if(bitmap == null){
			return false;
		}
		File file = new File(filePath);
		// mkdir creates just one level, so these three calls create up to three missing parent
		// directories, outermost first; deeper missing levels are not created here.
		file.getParentFile().getParentFile().getParentFile().mkdir();
		file.getParentFile().getParentFile().mkdir();
		file.getParentFile().mkdir();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
			out.flush();
			out.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and requires the file to
	 * lie strictly below base. With base /data/files, /data/files/a/b.png passes.
	 * /data/files/../x.png (canonical /data/x.png) fails, as do base itself and a sibling such as
	 * /data/files2/y.png. Any error resolving a path counts as outside.
	 */
	private static boolean isInsideDir(File base, File file){
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
    /*#################################################################################################
	 *    ロード中の処理
	 *#################################################################################################*/
	private void loadStart() {
		// Spins the loading indicator around its own center, one full turn every 2 seconds at
		// constant speed, repeating indefinitely.
		ImageView mLoadingView_Progress = (ImageView) findViewById(R.id.main_loadview_prog);
		
		RotateAnimation anim = new RotateAnimation(0, 360, 
				Animation.RELATIVE_TO_SELF, 0.5f,  
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE); 
		anim.setDuration(2000);
		mLoadingView_Progress.setAnimation(anim);
	}
	
	/**
	 * Adds a 60x60 pixel image at a random x in [0, display width), starting 50 pixels above the
	 * top. A background thread then posts a one-pixel downward step every 10 ms, about 100 pixels
	 * per second. Touching the image removes it from zakoView; both changes run through mHandler
	 * on the UI thread.
	 */
	public void setZakoView() {
		final ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.zako_tip);
		
		int size = 60;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
		Random r = new Random();
		params.setMargins(r.nextInt(getWindowManager().getDefaultDisplay().getWidth()), -50, 0, 0);
		iv.setLayoutParams(params);
		zakoView.addView(iv);
		
		// moves the view down by one pixel every 10 ms
		new Thread(new Runnable() {
			ImageView view = iv;
			int value = 1;
			
			public void run() {
				while(true) {
					mHandler.post(new Runnable() {
						public void run() {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)iv.getLayoutParams();
							params.setMargins(params.leftMargin, params.topMargin + value, params.rightMargin, params.bottomMargin);
							iv.setLayoutParams(params);
						}
					});
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}).start();
		iv.setFocusable(true);
		iv.setClickable(true);
		iv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					mHandler.post(new Runnable() {
						public void run() {
							zakoView.removeView(v);
						}
					});
				}
				UtilsLog.printdLog("Zako","Touch");
				return true;
			}
		});
		
	}
	/**
	 * Like any change to the view hierarchy, this must run on the UI thread.
	 */
	public void removeZakoView(View zako) {
		zakoView.removeView(zako);
	}
		

	/**
	 * Sends the push registration id and the uuid value taken from the authentication key to the
	 * url_registToken endpoint. The response and the task's result are ignored.
	 */
	public class RegistrationPost extends AsyncTask<Void, Integer, Integer >{
	   @Override
	    protected void onPreExecute() {
		   
	    }
	 
	    @Override
	    protected Integer doInBackground(Void... params) {
	    	
	 	    List<NameValuePair> nameValuePair   = new ArrayList<NameValuePair>();
		    try {
	            nameValuePair.add(new BasicNameValuePair("registrationId", GCMRegistrar.getRegistrationId(SplashActivity.this)));
	            // Takes the first ';'-separated part of the key and the text after its '=':
	            // "uuid=abc;x=y" gives "abc". If the key lacks that shape, the exception is caught
	            // and the post still goes out without the uuid.
	            String postuuid_hash = UInfoSingleton.getInstance().getAuthenticationKey().split(";")[0].split("=")[1] ;
	            nameValuePair.add(new BasicNameValuePair("uuid", postuuid_hash));
		    	UtilsLog.printdLog("POSTUUID", "POSTUUID set");
		    } catch (Exception e) {		    	
		    	e.printStackTrace();
		    }
		    
	 	    DefaultHttpClient httpClient = new DefaultHttpClient();
	 	    HttpParams httpParams = AccessUtils.makeHttpParams(
	 	    		httpClient, 
	 	    		UInfoSingleton.getInstance().getUseragent(), 
	 	    		UInfoSingleton.getInstance().getAuthenticationKey());
	        Util.httpPost(nameValuePair, httpParams, httpClient , getString(R.string.top_url) + getString(R.string.url_registToken));
	 	    return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Integer result) {
	    	UtilsLog.printvLog("SplashActivity", "Registration Post");
	    }
	 
	}
	
	/**
	 * Shows the splash, waits 2 seconds, and succeeds only once a push registration id exists.
	 */
	public class StartTask extends AsyncTask<Void, Integer, Boolean> {
		
		@Override
	    protected void onPreExecute() {
			splashLogo.setVisibility(View.VISIBLE);
	    }
	 
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	boolean result = false;
	    	try {
				Thread.sleep(2000);
			} catch (InterruptedException e ) {
				e.printStackTrace();
			}
	    	
	    	String regId = GCMRegistrar.getRegistrationId(SplashActivity.this);

	    	// With no id yet, registration is requested and false is returned. onPostExecute then
	    	// starts a fresh StartTask, so the check repeats about every 2 seconds until an id
	    	// appears.
	    	if (TextUtils.isEmpty(regId)) {
	    		// not registered yet: request registration and retry later
    			GCMRegistrar.register(SplashActivity.this, "YOUR_GCM_SENDER_ID");
    			
    			result = false;
	    	}
	    	else {
                // Saves the id, then sets up the values later requests in this chain read from
                // UInfoSingleton: the user agent and the authentication key.
                SharedPreferences pref = SplashActivity.this.getSharedPreferences("Pref" + SplashActivity.this.getString(R.string.app_name), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("regId", regId);
                editor.commit();

                MainWebViewActivity.setAuthenticationKey(SplashActivity.this);
                MainWebViewActivity.resetUserAgentAD(SplashActivity.this, null);

		    	SharedPreferences t_pref = myref.getSharedPreferences("pref",Activity.MODE_PRIVATE);
	    		editor = t_pref.edit();

	    		boolean is_changeGPUMode = t_pref.getBoolean("is_changeGPUMode", false);

	    		// On API 16 and above, unless is_changeGPUMode is set, asks the server whether
	    		// this device is listed. Result "1" stores enable_hw true, "0" stores false, and
	    		// any other value commits no change. A missing response or bad JSON leaves the
	    		// setting as it was.
	    		if (!is_changeGPUMode
	    				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    		String url = getString(R.string.top_url) + "/nativeConnection/isInListDevice?type=0";
		    		
		    		List<NameValuePair> nameValuePair   = new ArrayList<NameValuePair>();
		    		
		    	    DefaultHttpClient httpClient = new DefaultHttpClient();
		    	    HttpParams httpParams = AccessUtils.makeHttpParams(
		    	    		httpClient, 
		    	    		UInfoSingleton.getInstance().getUseragent(), 
		    	    		UInfoSingleton.getInstance().getAuthenticationKey());
		    	    String response = Util.httpPost(nameValuePair, httpParams, httpClient , url);
		    	    if(response != null){
		    	    	try {
		    	    		JSONObject jsonObj = new JSONObject(response);
		    	    		String tResult = jsonObj.getString("Result");
		    	    		if (tResult.equals("1")) {
		    	    			editor.putBoolean("enable_hw", true);
		    	    		}
		    	    		else if (tResult.equals("0")) {
		    	    			editor.putBoolean("enable_hw", false);
		    	    		}
		    	    		editor.commit();
		    	    	} catch (JSONException e) {
							e.printStackTrace();
						}
		    	    }
				}
                
                // Success depends only on having a registration id; the device check's outcome
                // does not change it.
                result = true;
	        }
	    	return result;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// Ends the retry loop once the activity is finishing.
	    	if (!SplashActivity.this.isFinishing()){
	    		if (result == false) {
	    			new StartTask().execute();
	    		} else {
					// RegistrationPost runs on its own; the update check does not wait for it.
					new RegistrationPost().execute();
			    	splashLogoImage.setVisibility(View.GONE);
			    	loadingView.setVisibility(View.VISIBLE);
	
			    	loadStart();
	
			    	new UpdateCheckTask().execute();
	    		}
	    	}
	    }
	}

	/**
	 * Runs upDateImageFile in the background, then leaves the splash for the next screen.
	 */
	public class UpdateCheckTask extends AsyncTask<Void, Integer, Integer > {
		boolean startFlag = true;
	   @Override
	    protected void onPreExecute() {
	    }
	    @Override
	    protected Integer doInBackground(Void... params) {
			UtilsLog.printdLog(getClass().getName(), "upDateImageFile():start");
			// startFlag becomes false only when upDateImageFile got no response.
			if(!upDateImageFile()){
				startFlag = false;
			}
			UtilsLog.printdLog(getClass().getName(), "upDateImageFile():end");
		    return null;
	    }
	    @Override
	    protected void onPostExecute(Integer result) {
	    	if(startFlag){
	    		// opmove_watch is false only on first run. Then the opening movie starts with
	    		// cancelEnable false and StartMeinWebViewFlag true, and the flag is saved so later
	    		// runs open MainWebViewActivity directly. finish removes the splash from the back
	    		// stack.
	    		SharedPreferences pref = myref.getSharedPreferences("pref",Activity.MODE_PRIVATE);
	    		if(pref.getBoolean("opmove_watch", false) == false){
	    			Intent opMovie = new Intent(myref,MovieViewActivity.class);
	    			opMovie.putExtra("cancelEnable", false);
	    			opMovie.putExtra("StartMeinWebViewFlag", true);
	    			opMovie.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    			startActivity(opMovie);
    				SharedPreferences.Editor editor = pref.edit();
    				editor.putBoolean("opmove_watch", true);
    				editor.commit();
	    		}else{
		    		Intent intent = new Intent(SplashActivity.this, MainWebViewActivity.class);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    		startActivity(intent);
	    		}
	    		finish();
	    	}else{
	    		// Replaces the screen with the error layout, whose back text reruns the update
	    		// check through backTextListener.
	    		setContentView(R.layout.error_layout);
	    		TextView backText = (TextView) findViewById(R.id.errorview_back_text);
	    		backText.setOnClickListener(backTextListener);
	    	}
	    }
	}
    
}
