/*
 * Drives the cartoon-theme flow end to end under Robolectric, one screen at a time. Each step
 * builds the next activity from the intent the previous screen started, clicks its buttons, and
 * idles the main looper so posted work runs. A shadowed camera returns a solid-colour JPEG kept in
 * a static field, so the detection screen finds no face and shows manual eye and mouth markers
 * instead. The first test follows a camera photo to a saved theme and checks the theme's name and
 * a background pixel. The second follows an album photo, then uses the head screen's re-choose
 * button to return to detection.
 */
package com.solvano.maketheme.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.android.solvano.R;
import com.solvano.hunter.data.ThemeListData;
import com.solvano.hunter.model.DataModel;
import com.solvano.hunter.model.ThemeListModel;
import com.solvano.hunter.utils.mConfig;
import com.solvano.maketheme.bighead.BigHeadTest;
import com.solvano.theme.previewAndEdit.previewAndEditActivity;
import com.solvano.ui.activity.MakeThemeActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CartoonTest.PhotoCamera.class)
public class CartoonTest {

	/**
	 * JPEG bytes that the shadow camera hands to the picture callback. The shadow reads this field
	 * only when takePicture runs, so the test must set it before pressing the shutter; if it is
	 * never set, the callback receives null.
	 */
	static byte[] jpeg;

	/** Robolectric's camera, focusing at once and delivering the test's photo. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Reports focus success at once, so the focus callback runs inside the caller's own
		 * autoFocus call and no looper step is needed.
		 */
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			cb.onAutoFocus(true, null);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback pic) {
			// Only the JPEG callback fires. The shutter and raw callbacks are never called, and
			// the camera argument passed back is null.
			pic.onPictureTaken(jpeg, null);
		}
	}

	/** Camera photo → no face found → eye and mouth markers → girl → cartoon head on a body → made theme → preview. */
	@Test
	public void cameraPhotoBecomesCartoonTheme() throws Exception {
		// The photo and theme paths used later need external storage in the mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The returned data model's sdFilePath is used at the end of the test to find the made
		// theme on disk.
		DataModel dm = BigHeadTest.freshData();
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// A flat colour with no features, so face detection has nothing to find; this is what
		// leads to the manual markers checked below.
		photo.eraseColor(0xFFBCAAA4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpeg = out.toByteArray();
		// Registers camera 0 with default info so the camera screen has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

		Activity make = Robolectric.buildActivity(MakeThemeActivity.class).setup().get();
		make.findViewById(R.id.cartoonBut).performClick();
		make.findViewById(R.id.imgbtn_camera).performClick();
		// BigHeadTest.started returns the intent that the make screen started for the camera
		// screen, and the camera activity is built from it.
		Activity cam = Robolectric.buildActivity(CT_CameraActivity.class, BigHeadTest.started(make, CT_CameraActivity.class)).setup().get();
		// Robolectric surfaces never fire these callbacks themselves, so the test calls them in
		// the created-then-changed order before the shutter is pressed.
		SurfaceHolder holder = ((SurfaceView) cam.findViewById(R.id.carmerSurfaceView)).getHolder();
		((SurfaceHolder.Callback) cam).surfaceCreated(holder);
		((SurfaceHolder.Callback) cam).surfaceChanged(holder, 0, 320, 470);
		// The shutter click goes through the shadow's autoFocus and takePicture, which deliver the
		// JPEG set above; sureButton then accepts the photo.
		cam.findViewById(R.id.carmerButton).performClick();
		cam.findViewById(R.id.sureButton).performClick();

		Activity detect = Robolectric.buildActivity(MyDetectActivity.class, BigHeadTest.started(cam, MyDetectActivity.class)).setup().get();
		// Runs the detection work that was posted to the main looper; after that, the manual-set
		// view is expected to be hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, detect.findViewById(R.id.manualset).getVisibility());
		// The markers are added as separate windows rather than inside the layout, so they are
		// counted through the shadow window manager.
		ShadowWindowManagerImpl wm = Shadow.extract(detect.getSystemService(WindowManager.class));
		int markers = 0;
		for (View v : wm.getViews()) {
			markers += v instanceof MyFloatView ? 1 : 0;
		}
		// Three markers: two eyes and a mouth.
		assertEquals(3, markers);
		detect.findViewById(R.id.katong).performClick();
		// The cartoon button starts the sex chooser for a result. The chooser's result intent is
		// then fed back to the detection screen as RESULT_OK, as the framework would do on return.
		Intent chooser = shadowOf(detect).getNextStartedActivityForResult().intent;
		Activity sex = Robolectric.buildActivity(Choosesex.class, chooser).setup().get();
		sex.findViewById(R.id.girlButton).performClick();
		shadowOf(detect).receiveResult(chooser, Activity.RESULT_OK, shadowOf(sex).getResultIntent());

		Activity head = Robolectric.buildActivity(ScreenHeadActivity.class, BigHeadTest.started(detect, ScreenHeadActivity.class)).setup().get();
		// Five seconds of looper time let the head screen's delayed steps finish, so its bottom
		// bar is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, head.findViewById(R.id.bottomLayout).getVisibility());
		head.findViewById(R.id.theme).performClick();

		Activity compose = Robolectric.buildActivity(MakeCtThemeActivity.class, BigHeadTest.started(head, MakeCtThemeActivity.class)).setup().get();
		compose.findViewById(R.id.sureButton).performClick();
		// The confirm dialog is the latest dialog shown; its own sureButton commits the theme and
		// starts the preview.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sureButton).performClick();
		Intent preview = BigHeadTest.started(compose, previewAndEditActivity.class);

		ThemeListModel makeList = new ThemeListModel();
		makeList.readMake(dm.sdFilePath + mConfig.PATH_MAKE_THEME, "make", 0);
		ThemeListData made = (ThemeListData) makeList.GetData(0);
		// The theme's name must equal its id with the first seven characters removed.
		assertEquals(made.tid.substring(7), made.tname);
		Bitmap bg = BitmapFactory.decodeFile(dm.sdFilePath + mConfig.PATH_MAKE_THEME + made.tid + "/bg/bg");
		DisplayMetrics m = compose.getResources().getDisplayMetrics();
		// Samples the centre of a 247x388 box placed at (115,122) on a 480x800 layout, scaled to
		// the screen. With integer halves (123 and 194), the centre is (238,316); on a 320x470
		// screen that gives x = 238*320/480 = 158 and y = 316*470/800 = 185.
		int px = bg.getPixel((int) ((115 + 247 / 2) * m.widthPixels / 480.0), (int) ((122 + 388 / 2) * m.heightPixels / 800.0));
		// Each channel must lie within 23 of #F8BBD0. A pixel of the grey photo colour
		// (0xBC,0xAA,0xA4) fails, because its red is 60 away from 0xF8.
		assertTrue(Math.abs(Color.red(px) - 0xF8) < 24 && Math.abs(Color.green(px) - 0xBB) < 24 && Math.abs(Color.blue(px) - 0xD0) < 24);
		// Building the preview from the started intent checks only that it comes up without
		// throwing.
		Robolectric.buildActivity(previewAndEditActivity.class, preview).setup();
	}

	/** Album photo → markers → boy → the head screen's re-choose button takes a new album photo back to the markers. */
	@Test
	public void headScreenChoosesAnotherAlbumPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BigHeadTest.freshData();
		Activity make = Robolectric.buildActivity(MakeThemeActivity.class).setup().get();
		make.findViewById(R.id.cartoonBut).performClick();
		make.findViewById(R.id.imgbtn_photos).performClick();
		Intent pick = shadowOf(make).getNextStartedActivityForResult().intent;
		// The picker's result carries an album image URI, in the form a gallery returns it.
		shadowOf(make).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(BigHeadTest.albumPhoto(make)));
		Activity detect = Robolectric.buildActivity(MyDetectActivity.class, BigHeadTest.started(make, MyDetectActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		detect.findViewById(R.id.katong).performClick();
		Intent chooser = shadowOf(detect).getNextStartedActivityForResult().intent;
		Activity sex = Robolectric.buildActivity(Choosesex.class, chooser).setup().get();
		sex.findViewById(R.id.boyButton).performClick();
		shadowOf(detect).receiveResult(chooser, Activity.RESULT_OK, shadowOf(sex).getResultIntent());

		Activity head = Robolectric.buildActivity(ScreenHeadActivity.class, BigHeadTest.started(detect, ScreenHeadActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		head.findViewById(R.id.againcarmer).performClick();
		// Re-choosing a photo keeps the head screen running instead of finishing it.
		assertFalse(head.isFinishing());
		Intent again = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, again.getAction());
		shadowOf(head).receiveResult(again, Activity.RESULT_OK, new Intent().setData(BigHeadTest.albumPhoto(head)));
		// The picked photo must take the flow back to the detection screen; started() checks which
		// activity was launched.
		BigHeadTest.started(head, MyDetectActivity.class);
	}
}
