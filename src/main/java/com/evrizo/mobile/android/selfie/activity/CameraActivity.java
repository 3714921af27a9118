/*
 * Runs the profile-photo flow: it shows a live Camera preview (front camera first), takes a
 * picture or accepts an image from the gallery or a share intent, and shows it in a GPUImageView
 * with a row of filter buttons and an intensity seek bar. From onCreate, either showCameraView
 * opens the camera and calls configurePreviewSize, or loadSharedImage decodes the shared stream
 * after showFilterPanel has bound the filter views. A capture goes through pictureCallback, which
 * orients the bitmap, releases the camera and opens the filter panel. Pressing select runs
 * uploadCapturedImage, which sends a filtered, downscaled JPEG by HTTP PUT, stores avatar copies
 * through saveAvatar and finishes on success. State shared across these steps lives in fields: the
 * static camera, capturedBitmap, previewWidth/previewHeight, imageLoaded, cameraFacing and
 * flashMode.
 */
package com.evrizo.mobile.android.selfie.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.imaging.FilterIntensity;
import com.evrizo.mobile.android.imaging.util.BitmapUtils;
import com.evrizo.mobile.android.imaging.util.CameraSizes;
import com.evrizo.mobile.android.imaging.util.CameraSupport;
import com.evrizo.mobile.android.imaging.util.ExifOrientation;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;
import javax.net.ssl.HttpsURLConnection;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The central acquisition and coordination point for user's new profile photos
 */
public class CameraActivity extends AppCompatActivity implements OnClickListener,
		OnSeekBarChangeListener, OnPictureSavedListener {

	/**
	 * The one open camera, shared through a static field; it is null after releaseCamera until
	 * showCameraView, the switch handler or loadSharedImage opens it again, and every camera call
	 * in this class goes through it.
	 */
	private static Camera camera;
	/**
	 * Null until the first showCameraView picks a mode from the camera's supported list; after
	 * that the choice is kept across showCameraView calls and camera switches and is written into
	 * parameters by applyFlashMode.
	 */
	private FlashMode flashMode = null;
	/**
	 * Camera id passed to Camera.open and Camera.getCameraInfo; the switch handler toggles it
	 * together with useFrontCamera.
	 */
	private int cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
	/**
	 * Container that holds cameraPreview; releaseCamera removes the preview view from it.
	 */
	FrameLayout previewContainer = null;
	/**
	 * The working image: the decoded, oriented capture, or the bitmap set by loadSharedImage;
	 * uploadCapturedImage passes it to filtered() as the fallback when no filter can be rendered.
	 */
	private Bitmap capturedBitmap = null;

	private CameraSupport cameraSupport;
	/**
	 * Kept in step with cameraFacing; it decides whether pictureCallback mirrors the capture and
	 * whether a touch draws a focus box.
	 */
	boolean useFrontCamera = true;
	/**
	 * True when the image came from the gallery or a share rather than the camera; showFilterPanel
	 * then leaves gpuImageView's image alone and uploadCapturedImage applies imageRotation.
	 * showCameraView sets it back to false.
	 */
	boolean imageLoaded = false;

	/**
	 * Surface view for the live preview, rebuilt on each showCameraView and set to null in
	 * releaseCamera together with the camera.
	 */
	private CameraPreview cameraPreview;

	private GPUImageView gpuImageView;
	private LinearLayout filtersLayout;
	/**
	 * Wraps the filter from the last tapped filter button so the seek bar can set its intensity;
	 * while null, seek bar moves only trigger a re-render.
	 */
	private FilterIntensity currentFilter;
	private ImageButton flashButton;
	private View flashOptionsView;
	private ImageButton switchCameraButton;
	private ImageButton captureButton;
	private ImageButton galleryButton;
	private ImageButton backButton;
	private ImageButton selectButton;
	private ImageButton closeButton;
	/**
	 * Set in onDestroy; the upload task reads it so that it does not open a dialog on a destroyed
	 * activity.
	 */
	boolean destroyed = false;

	/**
	 * Twelve filter entries built once by initFilters; showFilterPanel turns each one into a
	 * button every time it runs.
	 */
	private FilterItem[] filters = null;

	/**
	 * Draws little transparent square where we focus camera for example
	 */
	private SurfaceView transparentSurface = null;
	/**
	 * Holder of the transparent overlay surface; drawFocusRect and clearOverlayTask both lock and
	 * post its canvas.
	 */
	private SurfaceHolder overlayHolder = null;

	/**
	 * Sizes of preview related layout bounds
	 * Preview
	 * Capture Panel
	 */
	private float topPaddingHeight = 0;
	/**
	 * Set by focusTouchListener from the capture bar on each touch.
	 */
	private float captureBarWidth = 0;

	/**
	 * Chosen camera preview size in the camera's own axes, so width is usually the long side; 0
	 * means no size has been chosen yet. It sizes the preview box, the upload downscale and the
	 * scaling of large loaded images.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;

	/**
	 * Image Rotation
	 */
	private Rotation imageRotation = Rotation.NORMAL;

	/**
	 * Used when receiving intent, so we can ask within permission 
	 * callback
	 */
	private Uri sharedUri = null;
	/**
	 * Set by onStop so that the next onResume knows the camera was released and may need
	 * reopening.
	 */
	boolean returningFromStop = false;

	/**
	 * Receives the captured picture, corrects its orientation and opens the
	 * filter panel
	 */
	PictureCallback pictureCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			// The EXIF angle is read from the JPEG bytes before decoding, because BitmapFactory
			// ignores that tag; only 90, 180 and 270 cause a rotation, and any other value leaves
			// the bitmap as decoded.
			int rotation = ExifOrientation.getRotationDegrees(data);
			capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			/**
			 * Correct image orientation by 90, 180 or 270 degrees
			 */
			if (rotation == 90) {
				capturedBitmap = BitmapUtils.rotateBitmap(capturedBitmap, 90);
			} else if (rotation == 180) {
				capturedBitmap = BitmapUtils.rotateBitmap(capturedBitmap, 180);
			} else if (rotation == 270) {
				capturedBitmap = BitmapUtils.rotateBitmap(capturedBitmap, 270);
			}

			/**
			 * If front camera, mirror the image
			 */
			if (useFrontCamera) {
				Matrix m = new Matrix();
				// Negates x, so the front-camera bitmap is flipped left to right after the EXIF
				// rotation above has been applied.
				m.setValues(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f });

				// The last argument turns on filtering while the mirror matrix is applied; the
				// result replaces capturedBitmap.
				capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(),
						capturedBitmap.getHeight(), m, true);
			}

			Logger2.info("CameraActivity", "Captures Image : W : " + capturedBitmap.getWidth() + " , "
					+ capturedBitmap.getHeight());

			// Written with the class name because the callback's own camera parameter hides the
			// static field. releaseCamera then stops the preview, frees the camera and detaches
			// cameraPreview, so the camera stays closed while the filter panel is shown, until
			// back calls showCameraView again.
			CameraActivity.camera.startPreview();
			releaseCamera();
			showFilterPanel();
		}
	};

	/**
	 * Task for drawing focus box briefly at focus area
	 */
	private Handler handler = new Handler();
	/**
	 * Erases everything on the overlay; drawFocusRect reschedules it 1500 ms after each box so the
	 * box disappears on its own.
	 */
	private Runnable clearOverlayTask = new Runnable() {

		@Override
		public void run() {
			// Clear Overlay
			Canvas canvas = overlayHolder.lockCanvas();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			overlayHolder.unlockCanvasAndPost(canvas);
		}
	};

	/**
	 * Listen for the touch. Handling focus for user
	 */
	private float topPaddingX;
	private float captureBarY;
	/**
	 * Bounds are read again on every touch because the layout may be rebuilt by showCameraView.
	 * The box is drawn only for the back camera and only when the touch falls below the top
	 * padding's height and above the capture bar's Y. The listener returns false, so it does not
	 * consume the touch.
	 */
	private View.OnTouchListener focusTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			topPaddingX = findViewById(R.id.top_padding_view).getX();
			topPaddingHeight = findViewById(R.id.top_padding_view).getHeight();

			captureBarWidth = findViewById(R.id.capture_buttons_bar).getWidth();
			captureBarY = findViewById(R.id.capture_buttons_bar).getY();

			// Only the back camera shows the focus box
			if (useFrontCamera == false && event.getY() > topPaddingHeight && event.getY() < captureBarY) {
				// The box is a 200-pixel square centred on the touch; for example, a touch at
				// (400, 600) draws from (300, 500) to (500, 700).
				float left = event.getX() - 100;
				float top = event.getY() - 100;

				float right = event.getX() + 100;
				float bottom = event.getY() + 100;
				drawFocusRect(left, top, right, bottom, Color.GREEN);
			}
			return false;
		}
	};

	/**
	 * Codes 1 and 2 are the ones openGallery uses for ACTION_GET_CONTENT and ACTION_OPEN_DOCUMENT;
	 * both carry the image URI in getData. Cancelled picks with those codes are dropped, and other
	 * codes go to super.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 1 || requestCode == 2) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = null;

				if (PermissionsHandler.getInstance().hasCameraPermission(this)) {
					// showFilterPanel must run before loadSharedImage, because it binds
					// gpuImageView, which loadSharedImage and applyExifRotation draw into.
					// imageLoaded is set first so the panel does not replace the image with
					// capturedBitmap.
					imageLoaded = true;
					showFilterPanel();

					if (requestCode == 1) {
						selectedImage = data.getData();
					} else if (requestCode == 2) {
						selectedImage = data.getData();
					}

					if (PermissionsHandler.getInstance().hasStoragePermissions(this)) {
						loadSharedImage(selectedImage);
					} else {
						PermissionsHandler.getInstance().requestStoragePermissions(CameraActivity.this,
								PermissionsHandler.PermissionType.StorageGallery);
					}
				} else {
					// Without camera permission, the URI is kept in sharedUri so that a later
					// grant in onRequestPermissionsResult (code 3) can load it.
					sharedUri = data.getData();
					PermissionsHandler.getInstance().requestCameraPermissions(CameraActivity.this);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * OnClick Listener
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_choose_filter) {
		} else if (view.getId() == R.id.button_capture) {
		} else if (view.getId() == R.id.img_switch_camera) {
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(0);
			anim.setInterpolator(new LinearInterpolator());

			anim.setDuration(700);

			// Flips the button 180 degrees around its Y axis, with the start angle chosen by the
			// current facing so that successive flips keep turning the same way.
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(switchCameraButton, "rotationY", -180f, -360f));
				set.setDuration(700).start();
			} else {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(switchCameraButton, "rotationY", 0f, 180f));
				set.setDuration(700).start();

			}

			// The button stays disabled for 1000 ms, longer than the 700 ms flip, so a second tap
			// cannot start another switch while this one runs.
			switchCameraButton.setEnabled(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					switchCameraButton.setEnabled(true);
				}
			}, 1000);

			// The camera is closed and reopened on the UI thread, so it cannot overlap with capture,
			// flash changes or onStop.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The camera is null while the filter panel is shown or after onStop, so the
					// switch then does nothing beyond the animation.
					if (camera == null) {
						return;
					}

					camera.stopPreview();
					camera.release();

					if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						// Set front camera
						cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
						useFrontCamera = true;
					} else {
						// Set back camera
						cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
						useFrontCamera = false;
					}

					// The new camera is opened with the toggled id; flashMode itself is kept, and
					// only the button's enabled state follows the new camera's flash support.
					camera = Camera.open(cameraFacing);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (hasFlashSupport()) {
								flashButton.setEnabled(true);
								flashButton.setAlpha(1.0f);
							} else {
								flashButton.setEnabled(false);
								flashButton.setAlpha(0.5f);
							}
						}
					});

					// configurePreviewSize picks sizes for the new camera, applies rotation and
					// flash, and restarts the preview on cameraPreview's existing surface before
					// the preview view is pointed at the new camera.
					configurePreviewSize();

					cameraPreview.setCamera(camera);
				}
			});
		}
	}

	/**
	 * The layout is inflated here so that initFilters can run; for a normal launch, showCameraView
	 * inflates it again. initFilters renders every thumbnail before any view is shown.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera);

		initFilters();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		if (Intent.ACTION_SEND.equals(action)) {

			// Without the photo-update feature flag, a non-retry error dialog is shown; its OK
			// button finishes the activity, but the share handling below still runs.
			if (!AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureUpdateUserPhoto, false)) {
				showErrorDialog(getString(R.string.error_403), false);
			}

			// Shared image
			if (extras.containsKey(Intent.EXTRA_STREAM)) {
				// With camera permission the shared image loads at once; otherwise the URI waits
				// in sharedUri for the permission result.
				sharedUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

				if (PermissionsHandler.getInstance().hasCameraPermission(this)) {
					imageLoaded = true;
					showFilterPanel();
					loadSharedImage(sharedUri);
				} else {
					PermissionsHandler.getInstance().requestCameraPermissions(CameraActivity.this);
				}
			}
		} else {
			// Regular camera intent
			showCameraView();
		}
	}

	@Override
	protected void onDestroy() {
		// Read by the upload task's onPostExecute, which may run after the activity is gone.
		destroyed = true;
		super.onDestroy();
	}
	
	/**
	 * A share that arrives while the activity already exists is loaded directly, with no
	 * permission or feature-flag check on this path.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		if (Intent.ACTION_SEND.equals(intent.getAction()) && extras.containsKey(Intent.EXTRA_STREAM)) {
			imageLoaded = true;
			showFilterPanel();
			loadSharedImage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPictureSaved(Uri uri) {
		EvrizoAlertsManager.getInstance().showToast("Saved: " + uri.toString(), 0);
	}

	/**
	 * The raw seek bar progress goes to FilterIntensity, which maps it onto the current filter; a
	 * render is requested even when no filter has been chosen.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (currentFilter != null) {
			currentFilter.setIntensity(progress);
		}

		gpuImageView.requestRender();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[],
			final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger2.debug("CameraActivity", "ProfileFragment onRequestPermissionsResult " + requestCode);

		// Runtime permission results are handled only on API 23 and up; code 5 is the storage
		// request for the gallery and code 3 is the camera request.
		if (Build.VERSION.SDK_INT >= 23) {
			switch (requestCode) {
				case 5:
					// Storage permissions for the gallery
					boolean grantedR = true;
					// grantedR ends up as the rationale flag of the last denied permission. If it
					// is false and StorageGallery was never marked as requested, the settings
					// dialog is shown; if it is false and was marked, nothing happens. If it is
					// true with a denial, the rationale dialog is shown; with no denials, the
					// gallery opens.
					boolean storagePermsGranted = true;
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
						} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							grantedR = PermissionsHandler.getInstance().shouldShowStorageRationale(
									CameraActivity.this);
							storagePermsGranted = false;
						}
					}

					if (!grantedR) {
						if (!PermissionsHandler.getInstance().wasPermissionRequested(CameraActivity.this,
								PermissionsHandler.PermissionType.StorageGallery)) {
							// User Denied Permission with 'Never ask again'
							showStoragePermissionDenied(CameraActivity.this);
						}
					} else {
						if (!storagePermsGranted) {
							// the user has denied storage read/write
							// permissions, show rationale
							showStoragePermissionRationale(CameraActivity.this);
						} else {

							openGallery();
						}
					}
					break;
				case 3:
					// Camera permission
					boolean hasPerms = true;
					// hasPerms comes from hasCameraPermissionForActivity for the last denied
					// permission; false shows the settings dialog, a denial with hasPerms true
					// shows the retry rationale, and a full grant loads any pending sharedUri.
					boolean cameraPermGranted = true;
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
						} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							hasPerms = PermissionsHandler.getInstance().hasCameraPermissionForActivity(
									CameraActivity.this);
							cameraPermGranted = false;
						}
					}

					if (!hasPerms) {
						// User has selected 'Never ask again'
						showCameraPermissionDenied(CameraActivity.this);
					} else {
						if (!cameraPermGranted) {
							showCameraPermissionRationale(CameraActivity.this);
						} else {
							// With no pending shared URI, a granted camera permission changes
							// nothing on screen here.
							if (sharedUri != null) {
								imageLoaded = true;
								showFilterPanel();
								loadSharedImage(sharedUri);
							}

						}

					}
					break;
			}
		}
	}

	/**
	 * The camera is reopened only if the capture layout was showing; when the filter panel is up,
	 * the camera stays closed until back is pressed.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (returningFromStop) {

			if (((RelativeLayout) findViewById(R.id.capture_image_layout)).getVisibility() == View.VISIBLE) {
				showCameraView();
			}
			returningFromStop = false;
		}
	}

	/**
	 * The camera is released before super.onStop so the device camera is free while the activity
	 * is stopped; the flag tells onResume to rebuild the view.
	 */
	@Override
	protected void onStop() {
		releaseCamera();
		returningFromStop = true;
		super.onStop();
	}

	/**
	 * Returns null when ApiUris has no user info URI; otherwise it appends a single path segment,
	 * photo, to that URI.
	 */
	private Uri buildPhotoUri() {
		final Uri vUri = ApiUris.userInfoUri();
		if (vUri == null)
			return null;

		/**
		 * The URI is the user info URI with /photo appended
		 */
		return vUri.buildUpon().appendPath("photo").build();
	}

	/**
	 * Shows the filter panel for the captured or loaded image and allows
	 * filter selection
	 */
	private void showFilterPanel() {
		// Switches the visible layout from capture to select; the views are looked up again each
		// time because showCameraView may have inflated a new layout.
		filtersLayout = (LinearLayout) findViewById(R.id.filters_layout);

		findViewById(R.id.select_image_layout).setVisibility(View.VISIBLE);

		findViewById(R.id.capture_image_layout).setVisibility(View.GONE);

		// Seek
		((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(this);

		// Old buttons are removed first, so repeated calls do not duplicate the filter row.
		filtersLayout.removeAllViews();
		// Setup Filter Buttons
		for (int f = 0; f < filters.length; f++) {
			addFilterButton(filters[f]);
		}

		gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);

		selectButton = (ImageButton) findViewById(R.id.select_button);
		backButton = (ImageButton) findViewById(R.id.back_button);

		gpuImageView.setScaleType(ScaleType.CENTER_CROP);
		// Photo take
		if (!imageLoaded) {
			// Only a camera capture is pushed here; loaded images are set by loadSharedImage,
			// which runs after this method.
			gpuImageView.setImage(capturedBitmap);
		}

		attachPressAlpha(backButton);
		attachPressAlpha(selectButton);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				showCameraView();
			}
		});
		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				uploadCapturedImage();
			}
		});

		animateGrowFadeIn(selectButton, 90);
		animateGrowFadeIn(backButton, 90);

	}

	/**
	 * Inflates a fresh layout, so every view reference and listener is rebound below. It opens the
	 * camera by id and needs the static camera to have been released beforehand.
	 */
	private void showCameraView() {
		setContentView(R.layout.activity_camera);
		closeButton = (ImageButton) findViewById(R.id.close_view_button);

		findViewById(R.id.close_view_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CameraActivity.this.finish();
			}
		});

		findViewById(R.id.close_view_layout).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						closeButton.setAlpha(0.5f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						closeButton.setAlpha(1.0f);

				}
				return false;
			}
		});

		findViewById(R.id.select_image_layout).setVisibility(View.GONE);
		findViewById(R.id.capture_image_layout).setVisibility(View.VISIBLE);

		// The flash icon is not clickable, so taps go to its parent flashOptionsView, which holds
		// the click and touch handlers.
		flashButton = (ImageButton) findViewById(R.id.filter_options_button); 
		flashButton.setClickable(false);

		flashOptionsView = findViewById(R.id.filter_options_layout); 
		previewContainer = (FrameLayout) findViewById(R.id.surfaceView);
		cameraSupport = new CameraSupport(CameraActivity.this);

		camera = Camera.open(cameraFacing);
		cameraPreview = new CameraPreview(CameraActivity.this, camera);
		previewContainer.addView(cameraPreview);

		imageLoaded = false;

		captureButton = (ImageButton) findViewById(R.id.button_capture);
		switchCameraButton = (ImageButton) findViewById(R.id.img_switch_camera);
		galleryButton = (ImageButton) findViewById(R.id.open_gallery_button);

		// Check for flash support
		if (flashMode == null) {
		
			// On the first pass the flash mode is picked in the order AUTO, ON, OFF, else NONE;
			// for example, supported modes [off, torch] give OFF. With no supported modes at all,
			// the button is dimmed and the mode becomes NONE.
			if (hasFlashSupport() == false) {
				flashMode = FlashMode.NONE;
				flashButton.setEnabled(false);
				flashButton.setAlpha(0.5f);
			} else {
				List<String> flashModes = camera.getParameters().getSupportedFlashModes();

				if (flashModes != null && flashModes.size() > 0) {
					flashButton.setEnabled(true);
					flashButton.setAlpha(1.0f);

					if (flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
						flashMode = FlashMode.AUTO;
						flashButton.setBackgroundResource(R.drawable.ic_flashauto);
					} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
						flashMode = FlashMode.ON;
						flashButton.setBackgroundResource(R.drawable.ic_flashon);
					} else if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
						flashMode = FlashMode.OFF;
						flashButton.setBackgroundResource(R.drawable.ic_flashoff);
					} else {
						flashMode = FlashMode.NONE;
						flashButton.setEnabled(false);
						flashButton.setAlpha(0.5f);
					}
				}
			}
		} else {
			// A mode kept from an earlier pass only restores its icon; NONE leaves the background
			// as the layout sets it.
			switch (flashMode) {
				case AUTO:
					flashButton.setBackgroundResource(R.drawable.ic_flashauto);

					break;
				case ON:
					flashButton.setBackgroundResource(R.drawable.ic_flashon);
					break;
				case OFF:
					flashButton.setBackgroundResource(R.drawable.ic_flashoff);
					break;
			}

			if (hasFlashSupport()) {
				flashButton.setEnabled(true);
				flashButton.setAlpha(1.0f);
			} else {
				flashButton.setEnabled(false);
				flashButton.setAlpha(0.5f);
			}
		}

		// The buttons fade out and the picture is requested; control returns through
		// pictureCallback, which opens the filter panel.
		captureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				animateShrinkFadeOut(captureButton, 90);
				animateShrinkFadeOut(galleryButton, 90);
				animateShrinkFadeOut(switchCameraButton, 90);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// takePicture is called on the UI thread. The result arrives through
						// pictureCallback.
						camera.takePicture(null, null, pictureCallback);
					}
				});
			}
		});

		galleryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (PermissionsHandler.getInstance().hasStoragePermissions(CameraActivity.this)) {
					openGallery();
				} else {
					PermissionsHandler.getInstance().requestStoragePermissions(CameraActivity.this,
							PermissionsHandler.PermissionType.StorageGallery);
				}
			}
		});

		// The switch button is handled by this activity's onClick; it is hidden unless the device
		// reports more than one camera and a front camera.
		View btnSwitchCamera = (View) findViewById(R.id.img_switch_camera); 
		btnSwitchCamera.setOnClickListener(this); 

		// Hide the switch button without multiple cameras and a front camera
		if (!cameraSupport.hasMultipleCameras() || !cameraSupport.hasFrontCamera()) {
			btnSwitchCamera.setVisibility(View.GONE); 
		}

		// Important : Must call after setting camera
		configurePreviewSize();

		animateGrowFadeIn(captureButton, 90);
		animateGrowFadeIn(galleryButton, 90);
		animateGrowFadeIn(switchCameraButton, 90);

		attachPressAlpha(captureButton);
		attachPressAlpha(galleryButton);
		attachPressAlpha(switchCameraButton);

		transparentSurface = (SurfaceView) findViewById(R.id.TransparentView);
		overlayHolder = transparentSurface.getHolder();
		// A transparent pixel format lets the camera preview show through wherever no focus box is
		// drawn.
		overlayHolder.setFormat(PixelFormat.TRANSPARENT);

		transparentSurface.setOnTouchListener(focusTouchListener);
		
		// Cycles through the supported flash modes
		flashOptionsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasFlashSupport()) {
					List<String> flashModes = camera.getParameters().getSupportedFlashModes();

					if (flashModes == null || flashModes.size() <= 0) {
						return;
					}

					flashButton.setEnabled(true);
					flashButton.setAlpha(1.0f);

					// Modes cycle ON to OFF to AUTO and back to ON, skipping any the camera does
					// not list, and NONE moves to the first supported one of AUTO, ON, OFF. For
					// example, with only on and off supported, taps alternate between ON and OFF.
					switch (flashMode) {
						case ON:
							if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
								flashMode = FlashMode.OFF;
								flashButton.setBackgroundResource(R.drawable.ic_flashoff);
							} else if (flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
								flashMode = FlashMode.AUTO;
								flashButton.setBackgroundResource(R.drawable.ic_flashauto);
							}
							break;
						case OFF:
							if (flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
								flashMode = FlashMode.AUTO;
								flashButton.setBackgroundResource(R.drawable.ic_flashauto);
							} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
								flashMode = FlashMode.ON;
								flashButton.setBackgroundResource(R.drawable.ic_flashon);
							}
							break;
						case AUTO:
							if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
								flashMode = FlashMode.ON;
								flashButton.setBackgroundResource(R.drawable.ic_flashon);
							} else if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
								flashMode = FlashMode.OFF;
								flashButton.setBackgroundResource(R.drawable.ic_flashoff);
							}
							break;

						case NONE:
							if (flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
								flashMode = FlashMode.AUTO;
								flashButton.setBackgroundResource(R.drawable.ic_flashauto);
							} else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
								flashMode = FlashMode.ON;
								flashButton.setBackgroundResource(R.drawable.ic_flashon);
							} else if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
								flashMode = FlashMode.OFF;
								flashButton.setBackgroundResource(R.drawable.ic_flashoff);
							}
							break;
					}

					// The new mode reaches the camera only through configurePreviewSize, which
					// rebuilds the parameters, applies the flash mode and restarts the preview.
					configurePreviewSize();

				} else {
					flashButton.setEnabled(false);
					flashButton.setAlpha(0.5f);
				}
			}
		});

		flashOptionsView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A disabled flash button is not dimmed on press, and returning false lets the
				// click listener run.
				if (flashButton.isEnabled() == false) {
					return false;
				}
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						flashButton.setAlpha(0.5f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						flashButton.setAlpha(1.0f);

				}
				return false;
			}
		});
	}

	/**
	 * Needs an open camera; it reports support when the supported flash mode list is non-null and
	 * non-empty.
	 */
	private boolean hasFlashSupport() {
		List<String> flashModes = camera.getParameters().getSupportedFlashModes();

		if (flashModes == null || flashModes.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Opens the gallery
	 */
	private void openGallery() {
		// Below API 19, ACTION_GET_CONTENT is used with request code 1; otherwise
		// ACTION_OPEN_DOCUMENT uses code 2. onActivityResult accepts both codes.
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		}

	}

	/**
	 * Releasing the camera
	 */
	private void releaseCamera() {
		// The preview view is released, loses its surface callback and is removed from the
		// container before the camera itself is stopped and freed.
		if (cameraPreview != null) {
			cameraPreview.release();
			cameraPreview.getHolder().removeCallback(cameraPreview);
			previewContainer.removeView(cameraPreview);
		}

		// cameraPreview is set to null only when a camera was open.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			cameraPreview = null;
		}
	}

	/**
	 * Extracts the filtered image from the GPU image, downsizes it and
	 * uploads it as the new profile image
	 */
	private void uploadCapturedImage() {
		// filtered() renders gpuImageView's current image through its current filter, or returns
		// capturedBitmap unchanged when OpenGL cannot be used.
		Bitmap filterBmp = filtered(gpuImageView.getGPUImage(), capturedBitmap);

		// Captures were already rotated in pictureCallback; loaded images are shown rotated by
		// gpuImageView, so the rotation recorded by applyExifRotation is applied to the bitmap
		// here.
		if (imageLoaded) {
			// Adjust to the image rotation
			if (imageRotation == Rotation.ROTATION_90) {
				Matrix m = new Matrix();
				m.postRotate(90);
				filterBmp = Bitmap.createBitmap(filterBmp, 0, 0, filterBmp.getWidth(), filterBmp.getHeight(), m, true);
			} else if (imageRotation == Rotation.ROTATION_180) {
				Matrix m = new Matrix();
				m.postRotate(180);
				filterBmp = Bitmap.createBitmap(filterBmp, 0, 0, filterBmp.getWidth(), filterBmp.getHeight(), m, true);
			} else if (imageRotation == Rotation.ROTATION_270) {
				Matrix m = new Matrix();
				m.postRotate(270);
				filterBmp = Bitmap.createBitmap(filterBmp, 0, 0, filterBmp.getWidth(), filterBmp.getHeight(), m, true);
			}

		}

		// Downscale for uploading
		Bitmap downsized = filterBmp;
		if (previewWidth > 0 && previewHeight > 0) {
			// The upload is sized to half the preview, turned to the bitmap's orientation. For
			// example, a 1920x1080 preview gives a 960x540 bitmap, or 540x960 for a portrait one.
			// When no preview size was ever set, both values are 0 and the full filtered bitmap is sent.
			if ((filterBmp.getHeight() > filterBmp.getWidth()) != (previewHeight > previewWidth)) {
				downsized = BitmapUtils.resizeBitmap(filterBmp, previewHeight / 2, previewWidth / 2);
			} else {
				downsized = BitmapUtils.resizeBitmap(filterBmp, previewWidth / 2, previewHeight / 2);
			}
		}

		Logger2.debug("CameraActivity",
				"Downsized W : " + downsized.getWidth() + " , H : " + downsized.getHeight() + " , Original W : "
						+ filterBmp.getWidth() + " , H : " + filterBmp.getHeight());

		// Runs the PUT off the UI thread. It is given the downsized and the full bitmaps, and only
		// the first one is uploaded. responseCode starts at 200 and is replaced by the server's
		// code once a response arrives.
		new AsyncTask<Bitmap, Void, Boolean>() {
			int responseCode = 200;

			@Override
			protected Boolean doInBackground(final Bitmap... bitmaps) {
				boolean vSuccess = false;

				// NOTE: Store resized bitmap on bmp[0] and full size bmp on
				// bmp[1]
				Bitmap bmp = bitmaps[0];

				HttpURLConnection vHTTPConnection = null;
				HttpsURLConnection vHTTPSConnection = null;
				// The target is the user info URI with the photo segment appended by
				// buildPhotoUri.
				String vUploadURL = buildPhotoUri().toString();
				try {
					URL vUploadURI = new URL(vUploadURL);
					URLConnection vConnection = vUploadURI.openConnection();
					// The HTTPS and HTTP branches send the same request; any other connection type
					// throws an IOException, which the outer catch turns into a failure.
					if (vConnection instanceof HttpsURLConnection) {
						try {
							vHTTPSConnection = (HttpsURLConnection) vConnection;
							vHTTPSConnection.setDoOutput(true);
							// A chunk length of 0 selects the default chunk size, so the JPEG body
							// is streamed without setting a Content-Length.
							vHTTPSConnection.setChunkedStreamingMode(0);
							byte[] vJpegData = BitmapUtils.toJpegBytes(bmp);
							Logger2.debug("CameraActivity", "Data size : " + vJpegData.length);
	
							vHTTPSConnection.setAllowUserInteraction(false);
							vHTTPSConnection.setInstanceFollowRedirects(true);
							vHTTPSConnection.setRequestProperty("Content-Type", "image/jpeg");
							vHTTPSConnection.setRequestMethod("PUT");
	
							DataOutputStream dataOS = new DataOutputStream(vHTTPSConnection.getOutputStream());
							dataOS.write(vJpegData);
							dataOS.flush();
							dataOS.close();
							Logger2.debug("CameraActivity", "Res Code : " + vHTTPSConnection.getResponseCode());
							responseCode = vHTTPSConnection.getResponseCode();
							// Only HTTP 200 counts as success; the avatar is then stored locally,
							// on this background thread, before the task returns. Any other code
							// is passed with its error stream to HttpResponse.handleError.
							if (responseCode == HttpURLConnection.HTTP_OK) {
								// Store the uploaded image locally
								saveAvatar(vJpegData);
								vSuccess = true;
							} else {
								InputStream vResponseSteam = vHTTPSConnection.getErrorStream();
								HttpResponse vResponse = new HttpResponse(vHTTPSConnection.getResponseCode(),
										vHTTPSConnection.getResponseMessage(), vResponseSteam);
								vResponse.handleError();
								vSuccess = false;
							}
						} catch (Exception vException) {
							// Any exception during the request leaves vSuccess false; the response
							// message is read only to extend the local error text.
							try {
								Logger2.debug("CameraActivity", "Res Code : " + vException.getMessage());
								String vErrorMessage = "Error connecting : " + vException.getMessage();
								if (!TextUtils.isEmpty(vHTTPSConnection.getResponseMessage()))
									vErrorMessage += " -> " + vHTTPSConnection.getResponseMessage();
								vSuccess = false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else if (vConnection instanceof HttpURLConnection) {
						try {
							vHTTPConnection = (HttpURLConnection) vConnection;
							vHTTPConnection.setDoOutput(true);
							vHTTPConnection.setChunkedStreamingMode(0);

							byte[] vJpegData = BitmapUtils.toJpegBytes(bmp);
	
							vHTTPConnection.setAllowUserInteraction(false);
							vHTTPConnection.setInstanceFollowRedirects(true);
							vHTTPConnection.setRequestProperty("Content-Type", "image/jpeg");
							vHTTPConnection.setRequestMethod("PUT");
	
							DataOutputStream dataOS = new DataOutputStream(vHTTPConnection.getOutputStream());
							dataOS.write(vJpegData);
							dataOS.flush();
							dataOS.close();
							Logger2.debug("CameraActivity", "Res Code : " + vHTTPConnection.getResponseCode());
							responseCode = vHTTPConnection.getResponseCode();
							if (responseCode == HttpURLConnection.HTTP_OK) {
								// Store the uploaded image locally
								saveAvatar(vJpegData);
								vSuccess = true;
							} else {
								InputStream vResponseSteam = vHTTPConnection.getErrorStream();
								HttpResponse vResponse = new HttpResponse(vHTTPConnection.getResponseCode(),
										vHTTPConnection.getResponseMessage(), vResponseSteam);
								vResponse.handleError();
								vSuccess = false;
							}
						} catch (Exception vException) {
							try {
								Logger2.debug("CameraActivity", "Res Code : " + vException.getMessage());
								String vErrorMessage = "Error connecting : " + vException.getMessage();
								if (!TextUtils.isEmpty(vHTTPConnection.getResponseMessage()))
									vErrorMessage += " -> " + vHTTPConnection.getResponseMessage();
								vSuccess = false;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						throw new IOException("Not an HTTPs connection");
					}
				} catch (IOException vException) {
					vException.printStackTrace();
					vSuccess = false;
				} finally {
					// Whichever connection was opened is disconnected, whether or not the upload
					// succeeded.
					if (vHTTPSConnection != null)
						vHTTPSConnection.disconnect();
					if (vHTTPConnection != null)
						vHTTPConnection.disconnect();
				}

				return Boolean.valueOf(vSuccess);
			}

			// Runs on the UI thread before the upload starts and shows the progress bar, which
			// onPostExecute hides again.
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressBar vProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
				vProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				// Runs on the UI thread after the upload finishes.
				super.onPostExecute(result);

				ProgressBar vProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
				vProgressBar.setVisibility(View.GONE);
				// A failure on a live activity shows a retry dialog whose OK button returns to the
				// camera view; success, or a failure after the activity is destroyed or finishing,
				// calls finish.
				if (!result.booleanValue() && !destroyed && !isFinishing())
					showErrorDialog(getString(R.string.failed_to_upload), true);
				else
					finish();
			}
		}.execute(downsized, filterBmp);
	}

	/**
	 * Picks matching preview and picture sizes, applies the camera
	 * parameters and starts the preview
	 */
	private void configurePreviewSize() {
		// Initialize size variables to be used later
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Needs an open camera and an existing cameraPreview. Sizes are based on the display's
		// pixel size as reported by the resources.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		Logger2.info("CameraActivity", "Display Pix W : " + screenWidth + " , H : " + screenHeight);

		// Using Camera API, first get the best preview size related to the
		// screen size
		Camera.Size bestPreview = CameraSizes.findBestPreviewSize(camera.getParameters(), screenWidth, screenHeight);
		Logger2.info("CameraActivity", "Best Preview Size Found : " + bestPreview.width + " , " + bestPreview.height);

		// Try to get best picture size to match the preview: Look in
		// supported sizes
		Camera.Size bestPicture = null;
		// When the best preview size is also a supported picture size, both use it, so the capture
		// has the same shape as the preview.
		if (CameraSizes.isSupportedSize(camera.getParameters().getSupportedPictureSizes(), bestPreview.width,
				bestPreview.height)) {
			bestPicture = bestPreview;
			Logger2.info("CameraActivity",
					"Best Picture Size based on Preview Size : " + bestPicture.width + " , " + bestPicture.height);
		} else {
			/**
			 * Since the preview object cannot be used as best picture size,
			 * find it by the screen size
			 */

			bestPicture = CameraSizes.findBestPictureSize(camera.getParameters(), screenWidth, screenHeight);
			Logger2.info("CameraActivity", "Best Pic Size : " + bestPicture.width + " , " + bestPicture.height);

			/**
			 * But make sure that the preview can handle this size of picture
			 */
			if (!(bestPicture.width == bestPreview.width && bestPicture.height == bestPreview.height)) {

				// If the best picture size is itself a supported preview size, the preview
				// switches to it. For example, a 1280x720 preview that is not a picture size, with
				// a 1920x1080 best picture that is a preview size, ends with both at 1920x1080.
				if (CameraSizes.isSupportedSize(camera.getParameters().getSupportedPictureSizes(), bestPreview.width,
						bestPreview.height)) {
					bestPicture = bestPreview;

				} else {
					if (CameraSizes.isSupportedSize(camera.getParameters().getSupportedPreviewSizes(),
							bestPicture.width, bestPicture.height)) {
						bestPreview = bestPicture;
					}
				}
			}
		}

		// These stored sizes are reused by the layout fit below, the upload downscale and
		// loadSharedImage's scaling.
		this.previewWidth = bestPreview.width;
		this.previewHeight = bestPreview.height;

		Logger2.info(
				"CameraActivity",
				"Final Harmonized Best Preview Size : " + bestPreview.width + " , " + bestPreview.height);
		Logger2.info(
				"CameraActivity",
				"Final Harmonized Best Pic Size : " + bestPicture.width + " , " + bestPicture.height);

		// This angle is used for the on-screen preview. The saved picture gets its own angle,
		// because the front preview angle is mirror-compensated.
		int previewRotation = this.calculateCameraOrientation(this, this.cameraFacing);
		camera.setDisplayOrientation(previewRotation);
		Camera.CameraInfo pictureInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(this.cameraFacing, pictureInfo);
		// For example, a front sensor reporting 270 with the display at ROTATION_0 gives a preview
		// angle of (360 - 270) % 360 = 90 and a picture angle of (360 - 90) % 360 = 270; for the
		// back camera, both angles are the same.
		int pictureRotation = previewRotation;
		if (pictureInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// The sensor angle plus the display rotation, before the preview's negation.
			pictureRotation = (360 - previewRotation) % 360;
		}

		// And set it in the camera parameters
		Parameters params = camera.getParameters();
		params.setPreviewSize(bestPreview.width, bestPreview.height);
		params.setPictureSize(bestPicture.width, bestPicture.height);

		applyFlashMode(params);

		params.setPictureFormat(ImageFormat.JPEG);

		/**
		 * Camera Rotation - Set the rotation of the captured picture so it
		 * comes out the way it was shown
		 */
		params.setRotation(pictureRotation);
		// A raw parameter key and value are set on top of the typed setters, and all parameters
		// reach the camera together through setParameters below.
		params.set("orientation", "portrait");

		camera.setParameters(params);

		/**
		 * Force the preview box to have the same aspect ratio as the preview
		 * image captured also note that screen y&x are flipped for camera
		 * preview width and height
		 */
		CameraActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				int screenHeight = displayMetrics.heightPixels;
				int screenWidth = displayMetrics.widthPixels;
				// Preview width and height are swapped against the screen because the preview is
				// shown rotated to portrait. For example, a 1080x2340 screen with a 1280x720
				// preview gives scales of 1080/720 = 1.5 and 2340/1280 ≈ 1.83, so 1.5 wins and the
				// box is 1080x1920.
				float widthScale = (float) screenWidth / (float) previewHeight;
				float heightScale = (float) screenHeight / (float) previewWidth;

				// Now scale by whatever is less, it will mean the preview box
				// completely fits on the screen. Might be letterboxed
				float scale = widthScale;
				if (heightScale < widthScale) {
					scale = heightScale;
				}

				int pWidth = (int) ((float) previewHeight * scale);
				int pHeight = (int) ((float) previewWidth * scale);

				ViewGroup.LayoutParams pParams = cameraPreview.getLayoutParams();

				pParams.width = pWidth;
				pParams.height = pHeight;
				cameraPreview.requestLayout();
			}
		});

		// If the surface cannot be attached, the error is only printed and startPreview is still
		// called.
		try {
			camera.setPreviewDisplay(cameraPreview.getHolder());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		camera.startPreview();
	}

	/**
	 * Define ALL the filters used in the camera
	 */
	private void initFilters() {

		// The array order is the order of the buttons in the filter row; building each FilterItem
		// renders its thumbnail at once. Entry 0 is a zero brightness change, used as the
		// unfiltered choice.
		filters = new FilterItem[12];
		filters[0] = new FilterItem(new GPUImageBrightnessFilter(0.0f), "ORIG"); // ORIGINAL
		filters[1] = new FilterItem(new GPUImageBrightnessFilter(0.2f), "BRIGHT");
		filters[2] = new FilterItem(new GPUImageHazeFilter(), "DARK");
		filters[3] = new FilterItem(new GPUImageSaturationFilter(0.0f), "B/W");
		filters[4] = new FilterItem(new GPUImageSepiaToneFilter(), "SEPIA");
		filters[5] = new FilterItem(new GPUImageToonFilter(), "TOON");
		filters[6] = new FilterItem(new GPUImageWhiteBalanceFilter(1000.0f, 0.0f), "COOL");
		filters[7] = new FilterItem(new GPUImageWhiteBalanceFilter(10000.0f, 0.0f), "WARM");
		GPUImagePixelationFilter pixFilter = new GPUImagePixelationFilter();
		pixFilter.setPixel(12.88f);
		filters[8] = new FilterItem(pixFilter, "PIXEL");
		filters[9] = new FilterItem(new GPUImageEmbossFilter(1.0f), "EMBOSS"); // 1.0 intensity
		PointF center = new PointF();
		center.x = 0.5f;
		center.y = 0.5f;

		// The vignette is centred on the middle of the image, uses black as its colour, and starts
		// at 0.20 and ends at 0.65 of the distance from the centre.
		GPUImageVignetteFilter comicFilter = new GPUImageVignetteFilter(center, new float[] { 0.0f, 0.0f, 0.0f }, 0.20f,
				0.65f);

		filters[10] = new FilterItem(comicFilter, "VIGNETTE");
		filters[11] = new FilterItem(new GPUImageSketchFilter(), "SKETCH");
	}

	/**
	 * If the incoming bitmap comes from a file (url) then try loading it's exif
	 * data in order to retrieve any important orientation metadata
	 * 
	 * @param path
	 */
	private void applyExifRotation(String path) {
		// The rotation is reset first, so an empty path, a missing or unsupported orientation tag,
		// or an unreadable file all leave NORMAL; only the three plain rotations are mapped, and
		// mirrored EXIF orientations are treated as normal.
		imageRotation = Rotation.NORMAL;
		if (!TextUtils.isEmpty(path)) {
			try {
				ExifInterface exif = new ExifInterface(path);

				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				// Each case rotates the on-screen image and records the same rotation for
				// uploadCapturedImage.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					gpuImageView.setRotation(Rotation.ROTATION_180);
					imageRotation = Rotation.ROTATION_180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					gpuImageView.setRotation(Rotation.ROTATION_90);
					imageRotation = Rotation.ROTATION_90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					gpuImageView.setRotation(Rotation.ROTATION_270);
					imageRotation = Rotation.ROTATION_270;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * showStoragePermissionDenied When storage permissions to read and write
	 * photos is denied, show dialog box with link to app settings
	 *
	 * @param context
	 */
	public void showStoragePermissionDenied(final Context context) {
		// Both buttons mark the gallery storage permission as requested, so a later denial with no
		// rationale skips this dialog, as the code 5 branch of onRequestPermissionsResult shows.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
		vBuilder.setCancelable(true);
		vBuilder.setMessage(R.string.gallery_storage_permission_denial);
		vBuilder.setTitle(R.string.storage_permission);
		vBuilder.setPositiveButton(R.string.go_to_settings, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Go to settings
				PermissionsHandler.getInstance().setPermissionRequested(context,
						PermissionsHandler.PermissionType.StorageGallery, true);
				PermissionsHandler.getInstance().openAppSettings(context);
			}
		});
		vBuilder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				PermissionsHandler.getInstance().setPermissionRequested(context,
						PermissionsHandler.PermissionType.StorageGallery, true);
			}
		});
		vBuilder.show();
	}

	/**
	 * showStoragePermissionRationale Offering a rationale for storage
	 * permissions, the user may allow storage permissions to continue app
	 * workflow
	 *
	 * @param context
	 */
	public void showStoragePermissionRationale(final Context context) {
		// Retry asks for storage permission again, and the result returns to
		// onRequestPermissionsResult with code 5; cancel just closes the dialog.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
		vBuilder.setCancelable(true);
		vBuilder.setMessage(R.string.gallery_storage_permission_reason);
		vBuilder.setTitle(R.string.storage_permission);
		vBuilder.setPositiveButton(R.string.button_retry, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				PermissionsHandler.getInstance().requestStoragePermissions(CameraActivity.this,
						PermissionsHandler.PermissionType.StorageGallery);
			}
		});
		vBuilder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		vBuilder.show();
	}

	/**
	 * calculateCameraOrientation
	 *
	 * @param activity
	 * @param cameraFacing
	 * @return display orientation in degrees for the given camera
	 */
	private int calculateCameraOrientation(final AppCompatActivity activity, final int cameraFacing) {
		// The display rotation is turned into degrees and combined with the sensor's mounting
		// angle for the given camera id.
		Camera.CameraInfo previewInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraFacing, previewInfo);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		// The front camera's angle is negated because its preview is mirrored; for example, a
		// sensor at 270 with the display at ROTATION_90 gives (270 + 90) % 360 = 0, then 0.
		if (previewInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
			result = (previewInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// For the back camera, the display rotation is subtracted; adding 360 keeps the value
			// positive, so a sensor at 90 with the display at 270 gives (90 - 270 + 360) % 360 =
			// 180.
			result = (previewInfo.orientation - degrees + 360) % 360;
		}

		return result;
	}

	/**
	 * Any view entering through animateShrinkFadeOut will be hidden
	 *
	 * @param view
	 * @param delay
	 */
	private void animateShrinkFadeOut(final View view, final int delay) {
		Animation vAnim;
		// The animation is loaded with the application context and starts after the given offset
		// in milliseconds.
		vAnim = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.shrink_fadeout_glow);
		vAnim.setStartOffset(delay);
		view.startAnimation(vAnim);
		vAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// INVISIBLE keeps the view's layout space, so the buttons around it do not shift
				// once it is hidden.
				view.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * attachPressAlpha Dims the view while it is pressed
	 *
	 * @param target
	 */
	private void attachPressAlpha(final View target) {

		// Replaces any touch listener already on the view; returning false lets the view's click
		// listener still fire.
		target.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						target.setAlpha(0.5f);
						break;
					case MotionEvent.ACTION_UP:
						target.setAlpha(1.0f);
						break;
					case MotionEvent.ACTION_CANCEL:
						target.setAlpha(1.0f);
						break;

				}
				return false;
			}
		});
	}

	/**
	 * showCameraPermissionRationale
	 *
	 * @param context
	 */
	public void showCameraPermissionRationale(final Context context) {
		// Retry asks for camera permission again, and the result returns with code 3; cancel
		// finishes the activity, because without the camera nothing else can proceed.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
		vBuilder.setCancelable(true);
		vBuilder.setMessage(R.string.camera_permission_reason);
		vBuilder.setTitle(R.string.camera_permission);
		vBuilder.setPositiveButton(R.string.button_retry, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				PermissionsHandler.getInstance().requestCameraPermissions(CameraActivity.this);
			}
		});
		vBuilder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				CameraActivity.this.finish();
			}
		});
		vBuilder.show();
	}

	/**
	 * Applies the camera flash mode depending on the current selected
	 * flashMode status
	 * 
	 * @param params
	 */
	private void applyFlashMode(Parameters params) {
		// NONE, or a mode the current camera does not list, leaves the camera's flash setting
		// untouched.
		List<String> supportedModes = params.getSupportedFlashModes();
		// A camera with no flash modes keeps its parameters as they are.
		if (supportedModes == null) {
			return;
		}
		switch (flashMode) {
			case AUTO:
				if (supportedModes.contains(Parameters.FLASH_MODE_AUTO))
					params.setFlashMode(Parameters.FLASH_MODE_AUTO);
				break;
			case ON:
				if (supportedModes.contains(Parameters.FLASH_MODE_ON))
					params.setFlashMode(Parameters.FLASH_MODE_ON);
				break;
			case OFF:
				if (supportedModes.contains(Parameters.FLASH_MODE_OFF))
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
				break;
		}
	}

	/**
	 * drawFocusRect
	 *
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param color
	 */
	private void drawFocusRect(final float left, final float top, final float right, final float bottom, final int color) {
		// Draw
		Canvas canvas = overlayHolder.lockCanvas();

		// Cleanup from previous calls
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Simple box
		Paint paint = new Paint();
		// The overlay is cleared before each box, so only one box is visible at a time.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(3);
		canvas.drawRect(left, top, right, bottom, paint);
		overlayHolder.unlockCanvasAndPost(canvas);
		// Any pending clear is cancelled before a new one is posted, so a fresh box stays for the
		// full 1500 ms.
		handler.removeCallbacks(clearOverlayTask);
		handler.postDelayed(clearOverlayTask, 1500);
	}

	/**
	 * addFilterButton
	 *
	 * @param item
	 */
	private void addFilterButton(final FilterItem item) {
		if (item != null && item.thumbnail != null) {
			// Sizes are given in dp and converted to pixels, with 0.5 added for rounding; at a
			// density of 2.0, buttons are 140 px square with 10 px margins.
			float density = getResources().getDisplayMetrics().density;
			int pixels = (int) (70 * density + 0.5f);
			int margins = (int) (5 * density + 0.5f);

			Button vButton = new Button(this);
			vButton.setBackgroundDrawable(new BitmapDrawable(getResources(), item.thumbnail));
			vButton.setText(item.label);
			vButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			vButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			vButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
			vButton.setShadowLayer(2, 1.5f, 1.5f, Color.BLACK);
			vButton.setPadding(0, 0, 0, 0);
			vButton.setSingleLine(true);

			LayoutParams params = new LayoutParams(pixels, pixels);
			params.setMargins(margins, margins, margins, margins);
			filtersLayout.addView(vButton, params);
			// The tag carries the FilterItem so that the shared click listener can recover which
			// filter was tapped.
			vButton.setTag(item);

			vButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Each tap creates a new FilterIntensity for the chosen filter, so the seek
					// bar then acts on that filter only.
					FilterItem filter = (FilterItem) v.getTag();
					gpuImageView.setFilter(filter.filter);
					currentFilter = new FilterIntensity(filter.filter);
					gpuImageView.requestRender();
				}
			});
		}
	}

	/**
	 * The image with the GPU filter applied. Rendering needs OpenGL ES through native code; where
	 * that can't be loaded (a JVM host), the image is returned unfiltered.
	 */
	private static Bitmap filtered(GPUImage gpuImage, Bitmap image) {
		try {
			EGLContext.getEGL();
		} catch (LinkageError e) {
			Logger2.error("CameraActivity", "filter not rendered: {}", e.toString());
			return image;
		}
		return gpuImage.getBitmapWithFilterApplied();
	}

	/**
	 * FilterItem Containing filter object, also contains thumbnail
	 */
	class FilterItem {
		/**
		 * Pairs a GPU filter with its button label and a thumbnail made by rendering a bundled
		 * sample image through the filter.
		 */
		GPUImageFilter filter = null;
		String label = null;
		Bitmap thumbnail = null;

		public FilterItem(final GPUImageFilter filter, final String label) {
			this.label = label;
			this.filter = filter;

			// Each thumbnail uses its own offscreen GPUImage, so building the filter list does not
			// touch gpuImageView; with no filter, the sample image is used as it is.
			if (filter != null) {
				GPUImage local = new GPUImage(CameraActivity.this);
				Bitmap defImage = BitmapFactory.decodeResource(getResources(), R.drawable.iselfie_no_filter);
				local.setScaleType(ScaleType.CENTER_CROP);
				local.setImage(defImage);
				local.setFilter(filter);
				local.requestRender();
				// filtered() returns the unfiltered sample when OpenGL is not available, so a
				// thumbnail is made either way.
				thumbnail = BitmapUtils.createThumbnail(getResources(), filtered(local, defImage), 10, 1);
			} else {
				thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.iselfie_no_filter);
			}
		}
	}

	/**
	 * loadSharedImage Load the shared image
	 *
	 * @param imageUri
	 *            imageUri could be a file selection, an intent sharing uri from
	 *            gallery or external app, etc...
	 */
	private void loadSharedImage(final Uri imageUri) {
		// Loads an image from a content or file URI into the filter view. The path is needed only
		// for EXIF rotation, while the pixels are always read through the content resolver.
		Logger2.info("GOT SHARE INTENT", "" + imageUri.toString());

		// Resolve Path
		final String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;
		try {

			// The MediaStore DATA column gives a file path for media-store URIs; any failure here
			// is logged and leaves path null.
			Cursor cursor = getContentResolver().query(imageUri, // Uri
					projection,
					null,
					null,
					null);

			try {
				cursor.moveToFirst();

				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				path = cursor.getString(column_index);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			Logger2.info("CameraActivity", ":" + e.getMessage());

		}

		// When the media store gives no path, BitmapUtils.resolvePath is tried on the same URI.
		if (TextUtils.isEmpty(path)) {
			path = BitmapUtils.resolvePath(CameraActivity.this, imageUri);
		}

		Bitmap selected = null;
		try {
			// Resize
			InputStream imageStream = getContentResolver().openInputStream(imageUri);

			// The full image is decoded before any scaling, so the size check below sees its real
			// dimensions.
			selected = BitmapFactory.decodeStream(imageStream);

			imageStream.close();

			// Check preview
			if (previewWidth == 0) {
				// When no preview size has been chosen yet, such as when starting from a share,
				// the camera is opened briefly only to compute the best preview size and is then
				// released.
				if (camera == null) {
					camera = Camera.open(cameraFacing);
				}

				// Initialize size variables to be used later
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight = getResources().getDisplayMetrics().heightPixels;

				Size bestPreview = CameraSizes.findBestPreviewSize(camera.getParameters(), screenWidth, screenHeight);

				previewWidth = bestPreview.width;
				previewHeight = bestPreview.height;

				releaseCamera();
			}

			// Only images wider or taller than 2000 pixels are scaled, using the preview size as
			// the target; for example, a 4000x3000 photo with a 1920x1080 preview is passed to
			// scaleBitmap with 1920 and 1080.
			if (selected.getWidth() > 2000 || selected.getHeight() > 2000) {
				selected =
						BitmapUtils.scaleBitmap(selected, previewWidth, previewHeight);
			}

			// The same bitmap becomes capturedBitmap, which serves as the upload fallback; any
			// exception in this block is only logged, and the image is then not shown.
			gpuImageView.setImage(selected);
			capturedBitmap = selected;

			// Apply min rotation assumptions on the image
			applyExifRotation(path == null ? BitmapUtils.resolvePath(CameraActivity.this, imageUri) : path);
			imageLoaded = true;
		} catch (Exception e) {
			Logger2.info("CameraActivity", ":" + e.getMessage());
		}

	}

	/**
	 * showErrorDialog
	 *
	 * @param message
	 * @param retry
	 *            true to return to the camera view, false to close the activity
	 */
	private void showErrorDialog(final String message, final boolean retry) {
		// The dialog cannot be cancelled, so only its OK button dismisses it, and it either
		// reopens the camera view or finishes.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(this);
		vBuilder.setMessage(message);
		vBuilder.setCancelable(false);
		vBuilder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				if (retry)
					showCameraView();
				else
					finish();
			}
		});
		vBuilder.create().show();
	}

	/**
	 * Save avatar
	 *
	 * @param jpegData
	 */
	private void saveAvatar(final byte[] jpegData) {
		// Runs on the upload task's thread. The row is keyed by the user's address from
		// AppPreferences, with one thumbnail at the contact_thumbnail dimensions and one 240x320
		// data image, both JPEG at quality 100.
		String vContactAddress = AppPreferences.getInstance().getUserAddress();
		ContentValues vAvatarValues = new ContentValues();
		vAvatarValues.put("cid", vContactAddress);

		Bitmap vBmp = null;
		try {
			int size = getResources().getDimensionPixelSize(R.dimen.contact_thumbnail);
			int size2 = getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height);
			vBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length), size, size2,
					false);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			vBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			vAvatarValues.put("thumb", stream.toByteArray());
		} catch (Exception e) {

		}

		try {
			// The data image is made from the thumbnail-sized bitmap above, not from the uploaded
			// JPEG directly.
			Bitmap vResizeBtmp = BitmapUtils.resizeBitmap(vBmp, 240, 320);
			ByteArrayOutputStream vByteArrayOS = new ByteArrayOutputStream();
			vResizeBtmp.compress(Bitmap.CompressFormat.JPEG, 100, vByteArrayOS);
			vAvatarValues.put("data", vByteArrayOS.toByteArray());
			vAvatarValues.put("type", "avatar");
		} catch (Exception e) {

		}

		// The row is updated first and inserted only when no row was changed. Both the contact
		// image URI and the personal-details URI are then notified so that observers reload.
		if (getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, vContactAddress),
				vAvatarValues, null, null) <= 0)
			getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, vContactAddress),
					vAvatarValues);
		getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.imageUri, vContactAddress), null);

		// Notify global user details changed
		getContentResolver().notifyChange(ContactsProvider.personalDetailsUri, null);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * NONE means no flash mode was chosen or supported; applyFlashMode then leaves the camera's
	 * flash setting unchanged.
	 */
	enum FlashMode {
		AUTO, ON, OFF, NONE
	}

	/**
	 * animateGrowFadeIn Pops the view in with a scale and fade in animation
	 *
	 * @param view
	 *            View to animate
	 * @param delay
	 *            Start offset of the animation in milliseconds
	 */
	private void animateGrowFadeIn(final View view, final int delay) {
		Animation vAnim;
		// Unlike animateShrinkFadeOut, it does not change visibility; the buttons it animates have
		// just been inflated or are still visible.
		vAnim = AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.grow_fadein_glow);
		vAnim.setStartOffset(delay);
		view.startAnimation(vAnim);
	}

	/**
	 * showCameraPermissionDenied
	 *
	 * @param context
	 */
	public void showCameraPermissionDenied(final Context context) {
		// The settings button opens the app's system settings page, and cancel finishes the
		// activity.
		AlertDialog.Builder vBuilder = new AlertDialog.Builder(context);
		vBuilder.setCancelable(true);
		vBuilder.setMessage(R.string.camera_permission_denial);
		vBuilder.setTitle(R.string.camera_permission);

		vBuilder.setPositiveButton(R.string.go_to_settings, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				PermissionsHandler.getInstance().openAppSettings(context);
			}
		});
		vBuilder.setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				CameraActivity.this.finish();
			}
		});
		vBuilder.show();
	}
}
