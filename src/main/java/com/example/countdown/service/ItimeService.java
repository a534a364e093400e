/*
 * Keeps a non-clearable notification for one selected project on screen and redraws it from a
 * Timer. Settings come from the "countdown" SharedPreferences: N_I holds the project id, with -1
 * meaning none, while N_B, N_C and N_M choose background, color and tick rate. Start commands and
 * NOTIFY_CHANGED events lead through checkWork to noticeRestart, which builds the view in
 * initNoticeView and then starts ticking in startNotify. Each tick re-reads N_I and shuts
 * everything down once it is -1, while onDestroy starts the service again whenever N_I still names
 * a project.
 */
package com.example.countdown.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.example.countdown.R;
import com.example.countdown.activity.ProjectActivity;
import com.example.countdown.bean.Event;
import com.example.countdown.bean.Project;
import com.example.countdown.db.ProjectManager;
import com.example.countdown.util.FileUtil;
import com.example.countdown.util.Utils;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序后台Service，来通过设置ticker实现不断的刷新Notification Bar。
 */
public class ItimeService extends Service {

	/**
	 * Indexes 0 to 5 are the built-in backgrounds chosen by N_B values below 6.
	 */
	private int[] bg = { R.drawable.backgroundx, R.drawable.backgroundw,
			R.drawable.backgroundcl2, R.drawable.backgroundc,
			R.drawable.backgroundb, R.drawable.backgroundcl,
			R.drawable.bg_7, 2, 3 };

	/**
	 * onNotify is true while a ticker runs; checkClose stops the service only when both flags are
	 * false.
	 */
	public boolean onAlarmTick = false;
	public boolean onNotify = false;

	private Timer notifyTicker;
	private Timer alarmTicker;

	private int color;

	private PowerManager pm;
	private NotificationManager nm;
	private RemoteViews noticeView;
	private SharedPreferences sp;
	private Bitmap background;
	private Bitmap colorx;
	private Bitmap transparent;
	private Notification notice;
	private SpannableString day;
	private SharedPreferences.Editor spe;
	private Project noticeProject;

	public static final String ACTION_REFFRESH_NOTICE = "com.example.countdown.service.ACTION_REFFRESH_NOTICE";
	/**
	 * Static so other classes can ask onWoring() whether an instance is alive; set in onCreate and
	 * cleared in onDestroy.
	 */
	private static boolean onWorking = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean onWoring() {
		return onWorking;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("Serivice Create");
		// Registering here lets onEventMainThread receive Event posts on the main thread until
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		onWorking = true;
		IntentFilter timeIntFilter = new IntentFilter();
		timeIntFilter.addAction(ACTION_REFFRESH_NOTICE);
		timeIntFilter.setPriority(Integer.MAX_VALUE);
		sp = this.getSharedPreferences("countdown", MODE_PRIVATE);
		spe = sp.edit();
		pm = (PowerManager) this .getSystemService(Context.POWER_SERVICE);
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	public void onEventMainThread(Event message) {
		// NOTIFY_CHANGED rebuilds and restarts the notification.
		if (message.getCode() == Event.NOTIFY_CHANGED) {
			noticeRestart();
		}
	}

	private boolean checkWork() {
		try {
			// getLong throws ClassCastException when N_I was saved as an int, so the catch
			// rewrites it as a long with the same value and every later read can use getLong.
			sp.getLong("N_I", -1L);
		} catch (Exception e) {
			long id = sp.getInt("N_I", -1);
			spe.remove("N_I").commit();
			spe.putLong("N_I", id).commit();
		}
		if (sp.getLong("N_I", -1L) != -1L) {
			// Only restarts when no ticker is running, so repeated start commands do not stack
			// timers.
			if (notifyTicker == null || !onNotify)
				noticeRestart();
			return true;

		} else {

			return false;
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i("Service onStartCommand");

		// Loaded before checkWork because initNoticeView uses it as the empty image.
		transparent = BitmapFactory.decodeResource(getResources(),
				R.drawable.transparent);

		if (!checkWork()) {
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private String getCoutdownTime() {
		Time t = new Time();
		t.setToNow();
		// Time left until 23:59:59 today: at 14:05:30 this gives 09:54:29.
		String time1 = String.format("%02d", 23 - t.hour);
		time1 += ":" + String.format("%02d", 59 - t.minute);
		time1 += ":" + String.format("%02d", 59 - t.second);
		return time1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i("Service onDestroy");

		onWorking = false;
		// This instance's ticker ends with it; a restarted instance starts its own.
		if (notifyTicker != null)
			notifyTicker.cancel();
		// Starting itself again keeps the notification going when the system destroys the service
		// while a project is still selected.
		if (sp.getLong("N_I", -1L) > -1L
				|| onAlarmTick ) {
			startService(new Intent(this, ItimeService.class));
		}

		EventBus.getDefault().unregister(this);

	}

	private void initNoticeView() {
		Logger.i("initNotify");
		noticeView = new RemoteViews(getPackageName(), R.layout.notice);
		noticeProject = ProjectManager.getInstance().getProject(
				sp.getLong("N_I", -1L));

		// When the loaded project reports id -1, N_I is cleared so the next tick cancels the
		// notification and stops the service.
		if (noticeProject.getId() == -1) {
			spe.putLong("N_I", -1L).commit();
		}

		noticeView.setTextViewText(R.id.notice_txt_name, noticeProject.getName());

		noticeView.setTextViewText(R.id.notice_txt_note, noticeProject.getNote());

		// N_B 6, the default, means plain white; 0 to 5 pick from bg; 7 or more name a saved
		// image, so 9 loads FileUtil.getImagePath(2).
		int bgId = sp.getInt("N_B", 6);
		if (bgId == 6) {
			background = this.ColorBitmap(Color.WHITE);
		} else if (bgId < 6) {
			background = BitmapFactory.decodeResource(this.getResources(),
					bg[bgId]);
		} else {
			background = BitmapFactory.decodeFile(FileUtil
					.getImagePath(bgId - 7));
		}
		color = sp.getInt(
				"N_C",
				ItimeService.this.getResources().getColor(
						R.color.material_indigo));
		// colorx is a solid block of the chosen color, indigo when N_C is unset.
		colorx = this.ColorBitmap(color);

		noticeView.setImageViewBitmap(R.id.notice_img_bg, background);

		// On white, the text uses fixed dark tones and the day number sits in white on the color
		// block; on other backgrounds all text takes the chosen color and the color moves to the
		// divider line.
		if (bgId == 6) {
			noticeView.setTextColor(R.id.notice_txt_day, Color.WHITE);
			noticeView.setTextColor(R.id.notice_txt_name, 0xff938b80);
			noticeView.setTextColor(R.id.notice_txt_note, 0xff938b80);
			noticeView.setImageViewBitmap(R.id.notice_img_line, transparent);
			noticeView.setTextColor(R.id.notice_txt_time, 0xff222222);
			noticeView.setImageViewBitmap(R.id.notice_img_day_bg, colorx);
		} else {
			noticeView.setTextColor(R.id.notice_txt_day, color);
			noticeView.setTextColor(R.id.notice_txt_name, color);
			noticeView.setTextColor(R.id.notice_txt_note, color);
			noticeView.setTextColor(R.id.notice_txt_time, color);
			noticeView.setImageViewBitmap(R.id.notice_img_line, colorx);
			noticeView.setImageViewBitmap(R.id.notice_img_day_bg, transparent);
		}

		notice = new Notification(R.drawable.ic_stat_notify,
				noticeProject.getName(), System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the notification from being removed by clear-all.
		notice.flags = Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(this, ProjectActivity.class);

		intent.putExtra("id", noticeProject.getId());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
		// opens the current project rather than an earlier one.
		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notice.contentView = noticeView;
		notice.contentIntent = pendIntent;

		// noticeView stays as it is built here: each tick posts a fresh copy of it, so the text
		// actions that the tickers add do not pile up in one view.
		System.gc();

	}

	private void checkClose() {
		if (!onNotify && !onAlarmTick) {
			stopSelf();
		}
	}

	public void startNotify() {
		if (!onNotify) {
			// With no projects at all the selection is reset instead and no timer starts.
			if (ProjectManager.getInstance().getCount() > 0) {
				onNotify = true;
				notifyTicker = new Timer();
				// N_M true ticks every second and fills in the countdown; false ticks every minute
				// and leaves the time text empty.
				if (sp.getBoolean("N_M", false)) {
					notifyTicker.schedule(new TimerTask() {
						public void run() {
							// Ticks run on the Timer's own thread and skip all work while the
							// screen is off.
							if (pm.isScreenOn()) {
								if (sp.getLong("N_I", -1L) == -1L) {
									notifyTicker.cancel();
									onNotify = false;
									nm.cancelAll();
									checkClose();
								} else {
									if (notice != null && notice.contentView != null) {
										notice.contentView = noticeView.clone();
										notice.contentView.setTextViewText(
												R.id.notice_txt_day,
												""
														+ Utils.recycle(
																ItimeService.this,
																noticeProject));

										notice.contentView.setTextViewText(
												R.id.notice_txt_time,
												getCoutdownTime());

										if (nm != null && noticeProject != null
												&& notice != null) {
											// The project id doubles as the notification id, so
											// each post replaces the previous one.
											nm.notify(
													(int) noticeProject.getId(),
													notice);
										}
									} else {
										initNoticeView();
									}
								}
							}
						}
					}, 0, 1000);

				} else {
					notifyTicker.schedule(new TimerTask() {
						public void run() {
							if (pm.isScreenOn()) {
								if (sp.getLong("N_I", -1L) == -1L) {
									notifyTicker.cancel();
									onNotify = false;
									nm.cancelAll();
									checkClose();
								} else {
									if (notice != null && notice.contentView != null) {
										notice.contentView = noticeView.clone();
										notice.contentView.setTextViewText(
												R.id.notice_txt_day,
												""
														+ Utils.recycle(
																ItimeService.this,
																noticeProject));

										notice.contentView.setTextViewText(
												R.id.notice_txt_time, "");
										// nm and noticeProject are fetched again if null before
										// posting.
										if (nm == null)
											nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
										if (notice == null)
											initNoticeView();
										else {
											if (noticeProject == null)
												noticeProject = ProjectManager
														.getInstance()
														.getProject(
																sp.getLong(
																		"N_I",
																		-1L));
											nm.notify(
													(int) noticeProject.getId(),
													notice);
										}
									} else
										initNoticeView();
								}
							}
						}
					}, 0, 60000);
				}

			} else {
				// Nothing to show, so the selection is reset to -1.
				spe.putLong("N_I", -1L).commit();
			}
		}
	}

	public void noticeRestart() {
		try {
			if (onNotify) {
				// The old ticker is cancelled first so only one Timer posts at a time; startNotify
				// starts a new one only when onNotify is false.
				notifyTicker.cancel();
				onNotify = false;
			}
			nm.cancelAll();
			if (sp.getLong("N_I", -1L) != -1L) {
				initNoticeView();
				startNotify();
			} else {
				// N_I is -1 here, so checkWork returns false and the service stops.
				if (!checkWork()) {
					stopSelf();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap ColorBitmap(int color) {
		int[] pixels = new int[4];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = color;
		}
		// Returns a 2x2 bitmap filled with one color; RGB_565 has no alpha channel, so the color
		// is drawn opaque.
		return Bitmap.createBitmap(pixels, 2, 2, Bitmap.Config.RGB_565);
	}

}
