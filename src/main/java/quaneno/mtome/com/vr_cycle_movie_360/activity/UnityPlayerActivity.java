/*
 * Hosts a UnityPlayer view for a cycling session and drives the Unity scene by sending
 * UnitySendMessage calls to named Unity objects. onCreate reads the session settings from intent
 * extras and the music list from the database, then creates the player. Three seconds after each
 * resume, a receiver is registered for sensor broadcasts. Each count change flows through rcvCount
 * into smoothed speed, a five-sample RPM average, distance and kcal; these are pushed to Unity and
 * broadcast as totals. A 3 s handler watchdog stops the ride when counts cease, and a per-track
 * scheduled executor paces the beat circles while pedalling continues.
 */
package quaneno.mtome.com.vr_cycle_movie_360.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import quaneno.mtome.com.vr_cycle_movie_360.controller.IOnHandlerMessage;
import quaneno.mtome.com.vr_cycle_movie_360.controller.WeakRefHandler;
import quaneno.mtome.com.vr_cycle_movie_360.data.CycleLevelInterface;
import quaneno.mtome.com.vr_cycle_movie_360.data.MovieCounter;
import quaneno.mtome.com.vr_cycle_movie_360.data.MusicData;
import quaneno.mtome.com.vr_cycle_movie_360.db.DataController;

public class UnityPlayerActivity extends Activity implements IOnHandlerMessage
{
	private boolean	isRightFootSuccess;
	private boolean	isLeftFootSuccess;
	/**
	 * Largest of the three axis counts in the latest count broadcast; only a change from mPreCount
	 * counts as movement.
	 */
	private int		mCount;
	private boolean	mFootSwitch;
	private long	mLeftPreTime;
	private long	mRightPreTime;
	/**
	 * RPM of the current track, used by footConfirm2 as the target cadence.
	 */
	private int		mMusicRPM;
	private int		mTermInt;

	/**
	 * Handler message for the stop watchdog; the other message used is 98, which starts the beat
	 * executor.
	 */
	private static final int MESSAGE_SPEED_STOP = 99;
	/**
	 * Used twice: as the delay before the receiver is registered and as the no-movement timeout.
	 */
	private static final int COUNT_STOP_TIME_MS = 3000;

	protected UnityPlayer	mUnityPlayer;
	private WeakRefHandler	mHandler;
	private DataController	mDataController;
	private int				mCurrentLvl	= 1;
	private boolean			mUseGoggle	= false;
	/**
	 * Becomes false only on a GATT disconnect broadcast; it is reported in the close broadcast.
	 */
	private boolean			hasBLEconnection	= true;
	/**
	 * Set by the watchdog so that the next count reseeds timing in firstStartSpeed instead of
	 * measuring an interval that includes the stop.
	 */
	private boolean			timeStop	= false;
	/**
	 * Toggled on the executor thread in showBPMCircle and read on the main thread in footConfirm2,
	 * hence volatile.
	 */
	private volatile boolean	circleRightleft = false;
	private boolean			footRighLleft	= false;
	/**
	 * True when the database returns no tracks; it suppresses both music start and foot checks in
	 * rcvCount.
	 */
	private boolean			isPlayWithoutMusic = false;

	/**
	 * Keyed by music number; musicFinish looks entries up with musicCnt from 1 to size(), so it
	 * expects keys that run consecutively from 1.
	 */
	private Map<Integer, MusicData>	mSelectedMusicDatas	= new HashMap<Integer, MusicData>();
	/**
	 * Timestamp of the last accepted count change; rcvCount measures the pedal interval from it.
	 */
	private long					mPreTime;
	private long					mCurTime;
	private int						mPreCount;
	// bgm variables
	private int						mBPMTerm			= 0;
	/**
	 * One-based key of the next track to play; it wraps to 1 after the last.
	 */
	private int						musicCnt			= 1;
	private ScheduledExecutorService	mExecutorsService;
	// speed cal variables
	private float					maxSpeed			= 30.0f;
	private float					maxXSpeed			= 2.0f;
	private int						mMaxLvl, mAdjustment_Distant, mAdjustment_Power, mScene, mRpm, mKPC;
	private String					mMoviePath;

	/**
	 * Window of the last five RPM samples, filled by calRPM and cleared by stopSpeed.
	 */
	private double[]				rpms				= new double[5];
	private int						rpmCnt				= 0;

	/**
	 * Set only by a back press, so the close broadcast can tell a back exit from other finishes.
	 */
	private boolean					isPause				= false;

	private String					mLanguage;

	/**
	 * One-shot 3 s delay; the receiver is registered only when it finishes, and onTick does
	 * nothing.
	 */
	private CountDownTimer			registerCDT			= new CountDownTimer(COUNT_STOP_TIME_MS, 1000)
														{
															@Override
															public void onTick(long millisUntilFinished)
															{
															}

															@Override
															public void onFinish()
															{
																Log.e ("mtome2", "Unity onResume - regist receiver!!");
																try {
																	// Registered as not exported, since the last
																	// argument is false.
																	compatRegisterReceiver (mBLEcountUpdateReceiver, makeBLEdataUpdateIntentFiler (), false);
																} catch (IllegalArgumentException e) {
																	Log.e ("mtome2", "Unity registerCDT registerReceiver e : " + e);
																}
															}
														};

	private CountDownTimer			delayCDT			= new CountDownTimer(1000, 500)
														{
															@Override
															public void onTick(long millisUntilFinished)
															{
															}

															@Override
															public void onFinish()
															{
																// Scene 1 addresses the 360 manager objects; any
																// other scene uses the 2D objects and also sets the
																// start level that scene 2's watt calculation uses.
																if (mScene == 1)
																{
																	mUnityPlayer.UnitySendMessage("AndroidManagerMovie", "setLanguageImage", mLanguage);
																	mUnityPlayer.UnitySendMessage("VideoPlayer", "setMovieURLList", mMoviePath);
																}
																else
																{
																	mUnityPlayer.UnitySendMessage("AndroidManagerMovie2D", "setLanguageImage", mLanguage);
																	mUnityPlayer.UnitySendMessage("VideoPlayer", "setMovieURLList2D", mMoviePath);
																	setStartCycleLvl();
																}
															}
														};

	private MovieCounter mMovieCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The Unity argument extra is rewritten through an overridable hook before UnityPlayer is
		// constructed; here the hook returns it unchanged.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);

		mHandler = new WeakRefHandler(this);
		mDataController = DataController.getDataController(getApplicationContext());
		// Needs mDataController, which is assigned on the previous line.
		getCheckedMusicListFromDB();
		mScene = getIntent().getIntExtra("SCENE", 0);
		mMaxLvl = getIntent().getIntExtra("CYCLE_MAX_LEVEL", 10);
		mAdjustment_Distant = getIntent().getIntExtra("ADJUSTMENT_DISTANT", 0);
		mAdjustment_Power = getIntent().getIntExtra("ADJUSTMENT_POWER", 0);
		mUseGoggle = getIntent().getBooleanExtra("USER_GOGGLE", false);
		mLanguage = getIntent().getStringExtra("LANGUAGE");
		mKPC = getIntent().getIntExtra("KPC", 6);
		mMoviePath = getIntent().getStringExtra("MOVIE_PATH");
		// Counts and riding time resume from values passed in; PRE_TIME arrives in seconds and is
		// stored in milliseconds.
		mShowingCount = getIntent().getIntExtra("PRE_COUNT", 0);
		totalTime = (long) (getIntent().getIntExtra("PRE_TIME", 0) * 1000);
		mMovieCounter = new MovieCounter(mMoviePath);
		savePlaySetting();
		// The player is created only after every setting is read, because the timers and callbacks
		// use those fields.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	private void savePlaySetting()
	{
		Intent intent = new Intent();
		intent.setAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.setting");
		intent.putExtra("MOVIE_PATH", mMoviePath);
		intent.putExtra("SCENE", mScene);
		intent.putExtra("USER_GOGGLE", mUseGoggle);
		sendBroadcast(intent);
	}

	public void getScreenMode()
	{
		mUnityPlayer.UnitySendMessage("Main Camera", "setScreenMode", mUseGoggle ? "360" : "2D");
	}

	private void getCheckedMusicListFromDB()
	{
		// Each row becomes a MusicData keyed by its music number, and a duplicate number
		// overwrites the earlier row. An empty cursor switches to the no-music mode.
		Cursor mc = mDataController.getPlayMusicList();
		Log.e("mtome", "mc.getCount() : " + mc.getCount());
		if (mc.getCount() > 0)
		{
			mc.moveToFirst();
			while (!mc.isAfterLast())
			{
				Log.e("mtome", "add Music Data - Num : " + (mDataController.getMusicNumber(mc.getString(mc.getColumnIndex("MUSIC_NAME")))) + " / music name : "
					+ mc.getString(mc.getColumnIndex("MUSIC_NAME")));
				mSelectedMusicDatas.put(mDataController.getMusicNumber(mc.getString(mc.getColumnIndex("MUSIC_NAME"))),
					new MusicData(mc.getString(mc.getColumnIndex("MUSIC_NAME")), mc.getString(mc.getColumnIndex("MUSIC_SINGER")),
						mc.getInt(mc.getColumnIndex("MUSIC_PLAYTIME")), mc.getInt(mc.getColumnIndex("MUSIC_RPM")),
						mc.getInt(mc.getColumnIndex("MUSIC_START_TIME")), mc.getInt(mc.getColumnIndex("MUSIC_LENGTH"))));
				mc.moveToNext();
			}
		}
		else
		{
			isPlayWithoutMusic = true;
		}
		mc.close();
	}

	/**
	 * Targets at API 34 and above must pass an export flag, so on such devices the flag form is
	 * used; older paths use the plain call.
	 */
	private void compatRegisterReceiver (BroadcastReceiver receiver, IntentFilter filter, boolean isPublic)
	{
		// RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED on API 34+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			registerReceiver (receiver, filter, isPublic ? RECEIVER_EXPORTED : RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver (receiver, filter);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Stores the new intent so that later getIntent calls see it, then forwards it to the
		// player.
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
	}

	public void unityStartScene()
	{
		// Scene 1 loads Unity level "1"; every other scene value loads "2".
		mUnityPlayer.UnitySendMessage("ReadySceneManager", "TestLoadLevel", (mScene == 1 ? "1" : "2"));
	}

	public void movieFinish()
	{
		mUnityPlayer.UnitySendMessage("VideoPlayer", "playNextMovie", "");
		mMovieCounter.updateCount ();
	}

	public void unityInit()
	{
		// sends language and movie list to Unity after a short delay
		delayCDT.cancel();
		delayCDT.start();
	}

	private void setStartCycleLvl()
	{
		mCurrentLvl = CycleLevelInterface.getStartLevel(mMaxLvl);
		mUnityPlayer.UnitySendMessage("CycleSetLevel", "setLevel", Integer.toString(mCurrentLvl));
	}

	public void levelMinus()
	{
		// Keeps mCurrentLvl within 1..mMaxLvl; at a bound the call sends nothing.
		if (mCurrentLvl > 1)
		{
			mCurrentLvl--;
			mUnityPlayer.UnitySendMessage("CycleSetLevel", "setLevel", Integer.toString(mCurrentLvl));
		}
	}

	public void levelPlus()
	{
		if (mCurrentLvl < mMaxLvl)
		{
			mCurrentLvl++;
			mUnityPlayer.UnitySendMessage("CycleSetLevel", "setLevel", Integer.toString(mCurrentLvl));
		}
	}

	public void musicStarted()
	{
		// After 100 ms, message 98 reaches handlerMessage, which starts the beat executor.
		mHandler.sendEmptyMessageDelayed(98, 100);
	}
	
	/**
	 * Wraps musicCnt, stops the previous beat executor with shutdown, which lets a running tick
	 * finish, then derives the half-beat period and asks Unity to play the track. It does not
	 * start the new executor; musicStarted does.
	 */
	public void musicFinish()
	{
		if(musicCnt > mSelectedMusicDatas.size())
		{
			musicCnt = 1;
		}

		if (mExecutorsService != null)
		{
			mExecutorsService.shutdown();
		}
		
		// Half a beat in ms: an RPM of 80 gives 60/80 = 0.75 s, halved to 0.375 s, which is 375
		// ms. An RPM of 60 gives 500 ms.
		mBPMTerm = (int) (Math.floor((60.f / mSelectedMusicDatas.get(musicCnt).getRPM()) / 2.0f * 1000.0f));
		mMusicRPM = mSelectedMusicDatas.get(musicCnt).getRPM();
		calcurateSuccessTerm();
		Log.e("mtome", "mBPMTerm : " + mBPMTerm + " / mMusicRPM : " + mMusicRPM + " / mTermInt : " + mTermInt + " / music : " + mSelectedMusicDatas.get(musicCnt).getFile().getPath());
		musicStart();
		musicCnt++;
	}

	private void musicStart()
	{
		Log.e("mtome", "musicStart Called : " + mSelectedMusicDatas.get(musicCnt).getFile().getPath());
		mUnityPlayer.UnitySendMessage("BPM_bgm", "test", mSelectedMusicDatas.get(musicCnt).getFile().getPath());
	}

	private void BPMCircleStart()
	{
		// Runs on the executor thread. While pedalling it resumes the music and shows a circle;
		// otherwise it pauses the music. Two ticks, one per foot, make one revolution at the
		// track's RPM.
		Runnable beatRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (UnityPlayerActivity.this.isSensorMove)
				{
					mUnityPlayer.UnitySendMessage("BPM_bgm", "resumeMusic", "");
					mUnityPlayer.UnitySendMessage("BPM_bgm", "startSensor", "");
					showBPMCircle();
				}
				else
				{
					mUnityPlayer.UnitySendMessage("BPM_bgm", "pauseMusic", "");
				}
			}
		};
		mExecutorsService = Executors.newSingleThreadScheduledExecutor();
		// Runs immediately and then every mBPMTerm ms. The period must be positive, so musicFinish
		// has to have set it first.
		mExecutorsService.scheduleAtFixedRate(beatRunnable, 0, mBPMTerm, TimeUnit.MILLISECONDS);

	}

	private void showBPMCircle()
	{
		if (circleRightleft)
		{
			mUnityPlayer.UnitySendMessage("LeftCircle", "LeftCircleShow", "");
		}
		else
		{
			mUnityPlayer.UnitySendMessage("RightCircle", "RightCircleShow", "");
		}
		circleRightleft = !circleRightleft;
	}


	private void setSpeed(String c_speed)
	{
		// The incoming value is halved again here, so rcvCount's speed is quartered overall.
		mSpeedKMH = Float.parseFloat(c_speed);
		mSpeedKMH = mSpeedKMH / 2.0f;
		float videoSpeed;
		// The video rate rises linearly up to 30/1.65, about 18.18, and is capped at 2.0 above it.
		// For example, 9.09 gives 9.09 × 2 / 18.18 = 1.0.
		if (mSpeedKMH < maxSpeed / 1.65)
		{
			videoSpeed = mSpeedKMH * (maxXSpeed / (float) (maxSpeed / 1.65));
		}
		else
		{
			videoSpeed = (maxXSpeed);
		}
		calRPM(mSpeedKMH);
		int watt = 0;
		if (mScene == 2)
		{
			float rawWatt = CycleLevelInterface.calWatt(mRpm, CycleLevelInterface.getLevel(mMaxLvl, mCurrentLvl));
			// Adds a percentage adjustment and caps at 450. A raw 200 W with an adjustment of 10
			// gives 220.
			watt = (int) (rawWatt + mAdjustment_Power / 100.0f * rawWatt);
			watt = watt >= 450 ? 450 : watt;
			mUnityPlayer.UnitySendMessage("CycleSetWatts", "setWatts", Integer.toString(watt));
		}
		double spd = 0;
		// Only stopSpeed passes exactly "0", because Float.toString always produces a decimal
		// point such as "0.0". The zero-RPM displays below therefore occur only on a stop.
		if (c_speed.equals("0"))
		{
			spd = 0;
		}
		else if(watt > 20 )
		{
			// Integer watts give the speed. For example, 42 W gives sqrt(44 / 0.2111), about 14.4.
			// Any nonzero speed at 20 W or less shows 3.
			spd = Math.sqrt(((watt - 20 )* 2) / 0.2111f);
		}
		else
		{
			spd = 3.0;
		}
		Log.e("mtome", "video setSpeedValue : " + videoSpeed + " / spd : " + String.format("%.0f", spd));
		mUnityPlayer.UnitySendMessage("VideoPlayer", "setSpeed", Float.toString(videoSpeed));
		if(mScene == 1)
		{
			// Scene 1 shows the halved speed scaled by 1.65; other scenes show the watt-derived
			// value.
			mUnityPlayer.UnitySendMessage("Cycle1SetSpeed", "setSpeed", String.format("%.0f", mSpeedKMH * 1.65f));
		}
		else
		{
			mUnityPlayer.UnitySendMessage("Cycle1SetSpeed", "setSpeed", String.format("%.0f", spd));
		}
		mUnityPlayer.UnitySendMessage("Cycle1SetRPM", "setRPM", (c_speed.equals("0") ? "0" : Integer.toString(mRpm)));
		mUnityPlayer.UnitySendMessage("DistanceTXT", "setDistance", String.format ("%.2f", mDistance));
		mUnityPlayer.UnitySendMessage("LineChart", "setEntryValue", (c_speed.equals("0") ? "0" : Integer.toString(mRpm)));
	}
	private void calRPM(float c_speed)
	{
		mRpm = 0;
		if (rpmCnt < 5)
		{
			// One sample per call. A speed of 10 gives 10 / 251520 × 1.65 × 10^6, about 65.6.
			rpms[rpmCnt] = c_speed / 251520.f * 1.65 * 1000000.0;
			rpmCnt++;
		}
		else
		{
			rpms[0] = rpms[1];
			rpms[1] = rpms[2];
			rpms[2] = rpms[3];
			rpms[3] = rpms[4];
			rpms[4] = c_speed / 251520.f * 1.65 * 1000000.0;
		}

		// mRpm stays 0 until five samples have arrived. After that it is the rounded mean of the
		// last five values; the fifth sample fills the array and is not shifted in again.
		if (rpmCnt >= 5)
		{
			// "%.0f" rounds half up before parsing, so a mean of 65.6 becomes 66.
			mRpm = Integer.parseInt(String.format("%.0f", (rpms[0] + rpms[1] + rpms[2] + rpms[3] + rpms[4]) / 5.0));
		}

		Log.e("mtome", "array 0 : " + rpms[0] + " / 1 : " + rpms[1] + " / 2 : " + rpms[2] + " / 3 : " + rpms[3] + " / 4 : " + rpms[4]);
	}

	/**
	 * Behaves exactly like a back press, so isPause is true in the close broadcast.
	 */
	public void x()
	{
		Log.e ("mtome2", "Unity x called!!");
		onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		Log.e ("mtome2", "Unity onDestroy called!!");

		// Reports whether the exit was a back press, whether the sensor connection was still up,
		// and the per-movie play counts as JSON.
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.close");
		intent.putExtra("PAUSE", isPause);
		intent.putExtra("CONNECTION", hasBLEconnection);
		intent.putExtra("PLAY_MOVIE_INFO", mMovieCounter.getMovieCountJson().toString());
		sendBroadcast(intent);

		// The receiver may never have been registered if destruction came within 3 s of resume,
		// hence the caught exception; the timer is cancelled so that it does not register it
		// later, and the beat task ends with the screen.
		registerCDT.cancel();
		if (mExecutorsService != null)
		{
			mExecutorsService.shutdownNow();
		}
		try {
			unregisterReceiver (mBLEcountUpdateReceiver);
		} catch (IllegalArgumentException e) {
			Log.e ("mtome2", "Unity Ondestroy unregisterReceiver e : " + e);
		}
		// The player is destroyed before super.onDestroy, after the receiver and executor are
		// released.
		mUnityPlayer.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		isPause = true;
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Leaving the screen ends the session: finish leads to onDestroy and its close broadcast.
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();

		// Cancelling first means repeated resumes restart the 3 s delay rather than running
		// overlapping timers.
		registerCDT.cancel();
		registerCDT.start();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level is passed on to the player.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multi-key events go straight to Unity. Others pass through super, which calls onKeyDown
		// and onKeyUp, and those also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}

	private int				PLUS_TERM			= 50;
	private float			mSpeedKMH			= 0.0f;
	/**
	 * Numerator of the speed input in rcvCount. An interval of 600 ms gives 18000 / 600 = 30.
	 */
	private float			mReference			= 18000f;

	/**
	 * Starts from PRE_COUNT and grows on odd count values; distance and kcal derive from it.
	 */
	private int				mShowingCount		= 0;
	/**
	 * Read by the beat task on the executor thread, hence volatile.
	 */
	private volatile boolean	isSensorMove		= false;
	private boolean			isFirstMusic		= true;

	private int				mShowWarningCnt	= 0;
	/**
	 * Tolerance in RPM between the track's cadence and the measured cadence for a successful step.
	 */
	private int				passRPMDis			= 8;
	
	/**
	 * Accumulated riding time in ms, summed between start signals in broadCastExData.
	 */
	private Long totalTime = 0L;
	private Long mBeforeTime = 0L;
	/**
	 * True while stopped, so that the first start after a stop does not add the idle gap.
	 */
	private boolean 		hasStopSig			= true;

	public final BroadcastReceiver mBLEcountUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Actions are mapped to codes first; any action not listed leaves -1 and is ignored.
			final String action = intent.getAction();
			int actionInt = -1;

			switch (action)
			{
				case "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_DISCONNECTED":
					actionInt = 0;
					break;
					
				case "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.count":
					actionInt = 1;
					break;
					
				case "quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.sleep":
					actionInt = 2;
					break;

				default:
					break;
			}

			switch (actionInt)
			{
			case 0:
				hasBLEconnection = false;
				// Ends the session; onDestroy then reports CONNECTION as false.
				finish();
				break;
			case 1:
				rcvCount(intent);
				break;
			case 2:
				showSleepIcon();
				setVisibleBatterySavingImg(true);
				break;
			}
		}
	};
	
	private void setVisibleBatterySavingImg(boolean status)
	{
	}



	private void showSleepIcon()
	{
		if (mScene == 1)
		{
			mUnityPlayer.UnitySendMessage("AndroidManagerMovie", "setSleepIcon", "true");
		}
		else
		{
			mUnityPlayer.UnitySendMessage("AndroidManagerMovie2D", "setSleepIcon", "true");
		}
	}

	public void rcvCount(Intent intent)
	{
		setVisibleBatterySavingImg(false);

		int countX = intent.getIntExtra("COUNT_X", 0);
		int countY = intent.getIntExtra("COUNT_Y", 0);
		int countZ = intent.getIntExtra("COUNT_Z", 0);

		int [] xyz = new int[] {countX, countY, countZ};

		// An all-zero count reseeds timing and speed without counting a step.
		if(countX + countY + countZ == 0)
		{
			firstStartSpeed();
		}
		else if (countX + countY + countZ > 190000)
		{

			Log.e("mtome", "Stop RCV!!");
			stopSpeed();
			isSensorMove = false;
			mUnityPlayer.UnitySendMessage("BPM_bgm", "stopSensor", "");
			broadCastExData(false);
		}
		else if (timeStop)
		{
			firstStartSpeed();
			timeStop = false;
		}
		else
		{
			// Takes the largest of the three counts; on a tie the later axis wins. For example, 5,
			// 7, 7 gives 7.
			mCount = xyz[0];
			for(int i = 1 ; i < xyz.length; i++)
			{
				if(xyz[i] >= mCount)
				{
					mCount = xyz[i];
				}
			}

			if (mPreCount != mCount)
			{
				mUnityPlayer.UnitySendMessage("ToggleCycleImage", "changeToggle", "");
				if (mScene == 1)
				{
					mUnityPlayer.UnitySendMessage("AndroidManagerMovie", "setSleepIcon", "false");
				}
				else
				{
					mUnityPlayer.UnitySendMessage("AndroidManagerMovie2D", "setSleepIcon", "false");
				}
				isSensorMove = true;
				// The first movement starts the first track, and only if tracks exist.
				if (isFirstMusic && !isPlayWithoutMusic)
				{
					isFirstMusic = false;
					musicFinish();
				}
				// Restarts the 3 s watchdog; without this removal an earlier MESSAGE_SPEED_STOP
				// would stop the session mid-ride.
				mHandler.removeMessages(MESSAGE_SPEED_STOP);
				mCurTime = System.currentTimeMillis();
				long time = mCurTime - mPreTime;
				setTime();
				// When counts rise by one, every second change is counted. Kcal uses integer
				// division, so 13 counts at 6 per kcal give 2.
				if (mCount % 2 == 1)
				{
					mShowingCount++;
					mKcal = mShowingCount / mKPC;
				}
				calDistance();

				// The interval is in ms. A zero interval makes the input Infinity, which
				// calSpeed's 30-per-step limit bounds. From rest, 600 ms gives 0.35 × 30 = 10.5,
				// halved to 5.25.
				float c_spd = calSpeed(0.65f, mReference / time);
				c_spd = c_spd / 2;
				setSpeed(Float.toString(c_spd));
				
				if(!isPlayWithoutMusic)
				{
					footConfirm2();
				}

				mHandler.sendEmptyMessageDelayed(MESSAGE_SPEED_STOP, COUNT_STOP_TIME_MS);
				broadCastExData(true);
				mPreCount = mCount;
				mPreTime = mCurTime;
			}
		}
	}

	private void setTime()
	{
		int sec = (int)(totalTime / 1000L);
		// Hours wrap at 24. For example, 3725000 ms gives 3725 s, shown as 01:02:05.
		String time = String.format("%02d:%02d:%02d", sec/3600%24, (int)(sec/60f%60), (int)(sec%60f));
		mUnityPlayer.UnitySendMessage("InfoTimeTXT", "setTime", time);
	}

	private void footConfirm2()
	{
		// A positive difference means pedalling slower than the track. A difference of exactly ±8
		// matches no branch and leaves the counter unchanged.
		int rpms = mMusicRPM - mRpm;
		if(Math.abs(rpms) <  passRPMDis)
		{
			mShowWarningCnt = 0;
			if (circleRightleft)
			{
				mUnityPlayer.UnitySendMessage("RightFoot", "RightFootPrint", "SUCCESS");
			}
			else
			{
				mUnityPlayer.UnitySendMessage("LeftFoot", "LeftFootPrint", "SUCCESS");
			}
		}
		else if (rpms > passRPMDis)
		{
			// The counter is shared and is reset only by a success or a warning. A run of slow
			// steps warns first on the 9th and then every 8th; a fast run warns first on the 14th
			// and then every 13th.
			if (mShowWarningCnt >= 8)
			{
				mUnityPlayer.UnitySendMessage("Warning_Slow", "tooSlow", "");
				mShowWarningCnt = 0;
			}
			mShowWarningCnt++;
		}
		else if (rpms < -passRPMDis)
		{
			if (mShowWarningCnt >= 13)
			{
				mUnityPlayer.UnitySendMessage("Warning_Fast", "tooFast", "");
				mShowWarningCnt = 0;
			}
			mShowWarningCnt++;
		}
	}


	// speed cal variables
	private float mean = 0.0f;
	private float pre_spd = 0.0f;
	private float mSpeedCap = 169.6969697f;
	private float mDistance = 0.0f;
	private float mWheelDistance = 4.2f;
	private int mKcal;

	/**
	 * Exponential smoothing with weight c on the old value, limited to 30 of change per call and
	 * capped at mSpeedCap. pre_spd always equals the returned value.
	 */
	private float calSpeed(float c, float speed)
	{
		mean = (mean * c) + (1.0f - c) * speed;
		if (mean > pre_spd)
		{
			mean = (mean - pre_spd > 30.0f) ? pre_spd + 30.0f : mean;
		}
		else
		{
			mean = (pre_spd - mean > 30.0f) ? pre_spd - 30.0f : mean;
		}
		mean = (mean > mSpeedCap) ? mSpeedCap : mean;
		pre_spd = mean;
		return pre_spd;
	}

	private void calDistance()
	{
		// Each showing count adds 4.2 m. For example, 100 counts give 0.42 km, and an adjustment
		// of 10 makes that 0.462 km.
		mDistance = mShowingCount * mWheelDistance / 1000.0f;
		mDistance = mDistance + (mAdjustment_Distant / 100.0f * mDistance);
	}


	private void firstStartSpeed()
	{
		// Resets the interval start so the next count measures from now. A fixed input of 25 gives
		// 8.75 from rest, and it is passed on without rcvCount's halving.
		mPreTime = System.currentTimeMillis();
		float c_spd = calSpeed(0.65f, 25.0f);
	    setSpeed(Float.toString(c_spd));
		mHandler.removeMessages(MESSAGE_SPEED_STOP);
		mHandler.sendEmptyMessageDelayed(MESSAGE_SPEED_STOP, COUNT_STOP_TIME_MS);
	}

	private void stopSpeed()
	{
		mean = 0;
		pre_spd = 0;
		// Sending "0" shows zero RPM and speed. The window is cleared after the call, so RPM needs
		// five fresh samples after a stop.
		setSpeed("0");
		rpms[0] = 0.0;
		rpms[1] = 0.0;
		rpms[2] = 0.0;
		rpms[3] = 0.0;
		rpms[4] = 0.0;
		rpmCnt = 0;
	}

	private void broadCastExData(boolean isStart)
	{
		Long curTime = System.currentTimeMillis();

		// Time is added between consecutive starts, and once more on the first stop. For example,
		// starts at 1000 and 1500 followed by a stop at 2000 add 500 + 500.
		if(isStart)
		{
			if(!hasStopSig)
			{
				totalTime += (curTime - mBeforeTime);
			}
			hasStopSig = false;
			mBeforeTime = curTime;
		}
		else
		{
			if(!hasStopSig)
			{
				hasStopSig = true;
				totalTime += (curTime - mBeforeTime);
				mBeforeTime = 0L;
			}
		}

		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("quaneno.mtome.com.vr_cycle_movie_360.receiver.count");
		// Distance is sent as whole metres and time as whole seconds, all as strings.
		intent.putExtra("KM", Integer.toString((int) (mDistance * 1000)));
		intent.putExtra("KCAL", Integer.toString(mKcal));
		intent.putExtra("COUNT", Integer.toString(mShowingCount));
		intent.putExtra("TIME", Long.toString(totalTime/1000));
		sendBroadcast(intent);
	}

	private static IntentFilter makeBLEdataUpdateIntentFiler()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.count");
		intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.ble.sleep");
		intentFilter.addAction("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.le.ACTION_GATT_DISCONNECTED");
		return intentFilter;
	}

	@Override
	public void handlerMessage(Message msg)
	{
		switch (msg.what)
		{
		case 98:
			BPMCircleStart();
			break;
		case MESSAGE_SPEED_STOP:
			// Marks the stop so that the next count reseeds through firstStartSpeed.
			timeStop = true;
			stopSpeed();
			isSensorMove = false;
			mUnityPlayer.UnitySendMessage("BPM_bgm", "stopSensor", "");
			broadCastExData(false);
			break;
		default:
			break;
		}
	}

	private void calcurateSuccessTerm()
	{
		// builds the term from the "%.3f" text of 60 / RPM: first digit plus three decimals
		mTermInt = Integer.parseInt(String.format("%.3f", (60.f / mMusicRPM)).substring(0, 1) + String.format("%.3f", (60.f / mMusicRPM)).substring(2,5));
	}
}
