/*
 * Shows the photo held by MainActivity and applies a filter chosen by list position, storing each
 * result in the static FinalScreen.sourceBitmap and showing it in the preview. Local filters run
 * synchronously through GPUImage on the UI thread. Remote filters upload a JPEG, call a remote
 * algorithm with a JSON body naming the input, the output path and the filter name, then download
 * and decode the result inside WorkingAsynchTask. onActivityResult uses the same three-way split
 * on filterIndex after a camera or gallery result, and it also opens FinalScreen for the lowest
 * range. Banner views created in onCreate are placed inside the exit and progress dialogs. Every
 * back press first goes through the exit confirmation dialog.
 */
package com.renlara.selfieplus.paintlab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.algorithmia.APIException;
import com.algorithmia.Algorithmia;
import com.algorithmia.AlgorithmiaClient;
import com.algorithmia.algo.AlgoResponse;
import com.algorithmia.algo.Algorithm;
import com.algorithmia.data.DataDirectory;
import com.algorithmia.data.DataFile;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renlara.selfieplus.BitmapUtils;
import com.renlara.selfieplus.FacebookAdapter;
import com.renlara.selfieplus.MainActivity;
import com.renlara.selfieplus.R;
import com.renlara.selfieplus.pip.FinalScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.PresetFilter;
import jp.co.cyberagent.android.gpuimage.PresetFilters;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

/**
 * Applies a filter chosen by list position in three ranges: 0–8 go through createFilter, 9–25 go
 * through applyGpuFilter offset by 8, and 26 and up are sent for remote processing by name from
 * filterNames.
 */
public class ImagePickerActivity extends AppCompatActivity {
	/**
	 * Request codes matched in onActivityResult; they must differ so that the switch can tell
	 * camera results from gallery results.
	 */
	final int cameraRequest = 5;
	final int galleryRequest = 7;
	GPUImage gpuImage;
	/**
	 * sourceBitmap is rewritten by the middle-range path, by onActivityResult and by uploadImage;
	 * currentBitmap is whatever was last handed to GPUImage.
	 */
	Bitmap sourceBitmap, currentBitmap;
	Bundle adExtras;
	FilterAdapter adapter;
	ImageView photoView;
	private RecyclerView recyclerView;
	/**
	 * JPEG bytes of the last upload. They are left as they were when uploadImage receives a null
	 * uri.
	 */
	private byte[] imageBytes;
	private AdView topAdView, exitBannerView, progressAdView;
	private InterstitialAd exitAd, processAd;

	PresetFilter filter;
	/**
	 * filterIndex is read only by onActivityResult to choose a range; its starting value 0 selects
	 * createFilter(0).
	 */
	int filterIndex = 0, screenHeight, screenWidth;
	Algorithm deepFilterAlgorithm;
	AlgorithmiaClient algoClient;
	AlgoResponse algoResponse;
	Dialog progressDialog, exitDialog;
	/**
	 * Indexed by position - 26, so list position 26 uses filterNames[0]; a position at or beyond
	 * 26 + filterNames.length throws ArrayIndexOutOfBoundsException.
	 */
	String[] filterNames;
	/**
	 * Static, so it outlives this activity instance; it is copied from MainActivity in onCreate
	 * and replaced by gallery results.
	 */
	static Uri imageUri;
	String uploadedUrl = null, savePath = null, filterName = null;
	/**
	 * The initializer runs at construction, while all three fields are still null. doInBackground
	 * rebuilds the string with quoted values before it is sent, so this first value is never sent.
	 */
	String jsonBody = "{  \"images\": [" +
			uploadedUrl +
			"  ],  \"savePaths\": [" +
			savePath +
			"  ],  \"filterName\": \"" +
			filterName +
			"\"}";
	TextView progressText;
	/**
	 * Set to true only by the dialog's yes button; it decides whether onBackPressed asks for
	 * confirmation or finishes.
	 */
	boolean confirmedExit = false;
	/**
	 * Used to size the progress dialog at 400 dp; for example, a density of 2.0 gives a height of
	 * 800 px.
	 */
	float density=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_picker);
		adExtras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
		gpuImage = new GPUImage(this);
		topAdView = (AdView) findViewById(R.id.adView);
		AdRequest topAdRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
				.build();
		topAdView.loadAd(topAdRequest);
		density = getResources().getDisplayMetrics().density;
		// The screen size in pixels serves as the bounds passed to decodeSampledBitmap for the
		// local filter paths.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		adapter = new FilterAdapter(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		filterNames = getResources().getStringArray(R.array.filter_name);
		algoClient = Algorithmia.client(getString(R.string.algo_id));
		deepFilterAlgorithm = algoClient.algo("deeplearning/DeepFilter/0.6.0");
		// Both dialog banners share this 300x250 size.
		AdSize adSize = new AdSize(300, 250);
		exitBannerView = new AdView(this);
		exitBannerView.setAdUnitId(getResources().getString(R.string.banner_id));
		exitBannerView.setAdSize(adSize);
		AdRequest exitAdRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
				.build();
		exitBannerView.loadAd(exitAdRequest);
		progressAdView = new AdView(this);
		progressAdView.setAdUnitId(getResources().getString(R.string.banner_id));
		progressAdView.setAdSize(adSize);
		AdRequest progressAdRequest = new AdRequest.Builder()
				.addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
				.build();
		progressAdView.loadAd(progressAdRequest);
		// Must run after both banner views exist, because each setup method adds one of them to
		// its dialog layout; a View can have only one parent, so each banner lives in exactly one
		// dialog.
		setupExitDialog();
		setupProgressDialog();
		Log.d("ImagePicker", "Length of Array " + filterNames.length);
		imageUri = MainActivity.imageUri;
		View.OnClickListener buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.back_btn:
						onBackPressed();
						break;
					case R.id.save_btn:
						Intent i = new Intent(ImagePickerActivity.this, FinalScreen.class);
						startActivity(i);
						break;
				}
			}
		};
		findViewById(R.id.back_btn).setOnClickListener(buttonListener);
		findViewById(R.id.save_btn).setOnClickListener(buttonListener);
		photoView = (ImageView) findViewById(R.id.photo_view);
		// The preview starts with MainActivity.imageBitmap, which is also the input for positions
		// 0–8 in applyOption.
		photoView.setImageBitmap(MainActivity.imageBitmap);
		this.exitAd = new InterstitialAd(this, getResources().getString(R.string.fb_full_id));
		this.exitAd.loadAd();
		this.processAd = new InterstitialAd(this, getResources().getString(R.string.fb_full_id));
		this.processAd.loadAd();
		// Because onAdLoaded calls show(), this interstitial appears on its own as soon as it
		// loads, without any user action.
		this.processAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError adError) {
				Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				processAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}


		});



	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network entry exists and is connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	protected void onPause() {
		// Pauses, resumes and destroys the banner ads in step with the activity lifecycle.
		topAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		topAdView.destroy();
		exitBannerView.destroy();
		progressAdView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		topAdView.resume();
		super.onResume();
	}

	public void applyOption(int position) {
		// Example: position 12 falls into the final else, which calls applyGpuFilter(4) and then
		// PresetFilters.create(this, 4).
		if (position < 9) {
			currentBitmap = MainActivity.imageBitmap;
			progressDialog.show();
			progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
			progressText.setText("Processing Image");
			GPUImageFilter filterToApply = createFilter(position);
			gpuImage.setFilter(filterToApply);
			gpuImage.setImage(currentBitmap);
			// Stored in the static field shared with FinalScreen, which save_btn opens.
			FinalScreen.sourceBitmap = gpuImage.getBitmapWithFilterApplied();
			photoView.setImageBitmap(FinalScreen.sourceBitmap);
			progressDialog.dismiss();
		}
		else if (position > 25) {
			if (isNetworkAvailable()) {
				progressDialog.show();
				// Must be set before the task starts, because doInBackground writes filterName
				// into the JSON body.
				filterName = filterNames[position - 26];
				progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
				new WorkingAsynchTask().execute();
			} else {
				Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			// The middle range decodes from imageUri rather than reusing MainActivity.imageBitmap.
			// If the decode yields null, applyGpuFilter does nothing, and the dialog is dismissed
			// only inside its non-null branch.
			sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUri, screenWidth, screenHeight, this);
			progressDialog.show();
			progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
			progressText.setText("Processing Image");
			applyGpuFilter(position - 8);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent;
			switch (requestCode) {
				case (cameraRequest):
					if (filterIndex < 9) {
						// The camera result's intent is not read; the image is decoded from the
						// existing static imageUri.
						sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUri, screenWidth, screenHeight, this);
						currentBitmap = sourceBitmap;
						progressDialog.show();
						progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
						progressText.setText("Processing Image");
						GPUImageFilter filterToApply = createFilter(filterIndex);
						gpuImage.setFilter(filterToApply);
						gpuImage.setImage(currentBitmap);
						FinalScreen.sourceBitmap = gpuImage.getBitmapWithFilterApplied();
						progressDialog.dismiss();
						intent = new Intent(this,FinalScreen.class);
						startActivity(intent);

					}
					else if (filterIndex > 25) {
						if (isNetworkAvailable()) {
							progressDialog.show();
							filterName = filterNames[filterIndex - 26];
							progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
							new WorkingAsynchTask().execute();
						} else {
							Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUri, screenWidth, screenHeight, this);
						progressDialog.show();
						progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
						progressText.setText("Processing Image");
						applyGpuFilter(filterIndex - 8);
					}

					break;
				case (galleryRequest):
					// Writes the static field, so later remote uploads and later activities that
					// read it see the gallery uri.
					this.imageUri = data.getData();
					if (filterIndex < 9) {
						sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUri, screenWidth, screenHeight, this);
						currentBitmap = sourceBitmap;
						progressDialog.show();
						progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
						progressText.setText("Processing Image");
						GPUImageFilter filterToApply = createFilter(filterIndex);
						gpuImage.setFilter(filterToApply);
						gpuImage.setImage(currentBitmap);
						FinalScreen.sourceBitmap = gpuImage.getBitmapWithFilterApplied();
						progressDialog.dismiss();
						intent = new Intent(this,FinalScreen.class);
						startActivity(intent);

					}
					 else if (filterIndex > 25) {
						if (isNetworkAvailable()) {
							progressDialog.show();
							filterName = filterNames[filterIndex - 26];
							progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
							new WorkingAsynchTask().execute();
						} else {
							Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUri, screenWidth, screenHeight, this);
						progressDialog.show();
						progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(density*400));
						progressText.setText("Processing Image");
						applyGpuFilter(filterIndex - 8);
						}
					break;
			}
		}
	}

	/**
	 * Builds the confirmation dialog once, with a transparent window background and the exit
	 * banner inside it.
	 */
	public void setupExitDialog() {
		exitDialog = new Dialog(this);
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View dialogLayout = View.inflate(this, R.layout.dialoglayout, null);
		exitDialog.setContentView(dialogLayout);
		RelativeLayout adLayout = (RelativeLayout) dialogLayout.findViewById(R.id.adLayout);
		adLayout.addView(exitBannerView);
		dialogLayout.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmedExit = true;
				// Sets the flag before calling onBackPressed, so that call takes the finishing
				// branch instead of showing the dialog again.
				onBackPressed();
			}
		});
		dialogLayout.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the flag false, so the next back press asks again.
				confirmedExit = false;
				exitDialog.dismiss();
			}
		});
	}

	private byte[] toJpegBytes(Bitmap bitmapImage) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 100 on an image already bounded to 480x480 by uploadImage.
		bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	public boolean uploadImage(Uri imageUri) {
		if (imageUri != null) {
			// The image is downsampled to 480x480 bounds before upload, independent of the
			// screen-sized decodes used for local filters.
			sourceBitmap = BitmapUtils.decodeSampledBitmap(imageUri, 480, 480, this);
			imageBytes = toJpegBytes(sourceBitmap);
		}

		DataDirectory inDir = algoClient.dir("data://sample_user/paint_lab");
		DataDirectory outDir = algoClient.dir("data://.algo/deeplearning/DeepFilter/temp");
		// The timestamp becomes the file name; resultName comes from a separate call, so the two
		// names may match or differ.
		String uploadName = "" + System.currentTimeMillis();

		try {
			// Only the upload is guarded; an APIException returns false, and the task then ends
			// with the failure toast.
			inDir.file(uploadName + ".jpg").put(imageBytes);
		} catch (APIException e) {
			e.printStackTrace();
			return false;
		}

		String resultName = "" + System.currentTimeMillis();
		DataFile inFile = inDir.file(uploadName + ".jpg");
		DataFile outFile = outDir.file(resultName + ".jpg");
		// The string forms of both files are stored for the JSON body, and savePath is also used
		// later to download the result.
		uploadedUrl = inFile.toString();
		savePath = outFile.toString();
		return true;
	}

	@Override
	public void onBackPressed() {
		// The first press only shows the dialog; the activity finishes only after the yes button
		// has set confirmedExit.
		if (!confirmedExit) exitDialog.show();
		else {
			// The interstitial is shown only if it has finished loading; super.onBackPressed then
			// finishes the activity either way.
			if (this.exitAd.isAdLoaded())
				this.exitAd.show();
			exitDialog.dismiss();
			super.onBackPressed();
		}

	}

	public void setupProgressDialog() {
		progressDialog = new Dialog(this);
		// Keeps the dialog up during processing so that a stray tap outside cannot dismiss it.
		progressDialog.setCanceledOnTouchOutside(false);
		View dialogLayout = View.inflate(this, R.layout.progresslayout, null);
		progressDialog.setContentView(dialogLayout);
		LinearLayout progressAdLayout = (LinearLayout) dialogLayout.findViewById(R.id.progress_adLayout);
		progressAdLayout.addView(progressAdView);
		progressText = (TextView) dialogLayout.findViewById(R.id.processtext);
	}

	/**
	 * The Boolean result tells onPostExecute whether the upload, the algorithm call and the
	 * download all succeeded.
	 */
	class WorkingAsynchTask extends AsyncTask<Void, Float, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so each status-text change is posted with
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressText.setText("Uploading Image");
				}
			});
			// Uploads from the static imageUri.
			if (!uploadImage(imageUri)) return false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressText.setText("Processing Image");
				}
			});
			InputStream rawStream;
			try {
				// Example: with filterName "x", the body reads {"images": ["<uploadedUrl>"],
				// "savePaths": ["<savePath>"], "filterName": "x"}, each value quoted as a JSON
				// string.
				jsonBody = "{  \"images\": [\"" +
						uploadedUrl +
						"\"  ],  \"savePaths\": [\"" +
						savePath +
						"\"  ],  \"filterName\": \"" +
						filterName +
						"\"}";
				Log.d("ImagePicker", "json value" + jsonBody);
				// A failure here is logged and ends the run, like a failed upload or download.
				algoResponse = deepFilterAlgorithm.pipe(jsonBody);
			} catch (APIException e) {
				Log.d("ImagePicker", "" + e.getMessage());
				return false;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressText.setText("Downloading Image");
				}
			});
			try {
				// The output file is read from savePath only after pipe has returned.
				rawStream = algoClient.file(savePath).getInputStream();
			} catch (IOException e) {
				Log.d("ImagePicker", "Expection " + e.getMessage());
				// On failure the stored result and the photo shown stay as they were.
				return false;
			}
			// decodeStream yields null for data it cannot decode; that null is still stored, and
			// the task still returns true.
			FinalScreen.sourceBitmap = decodeBitmap(rawStream);
			try {
				// A failure to close is only logged; the result still counts as a success.
				rawStream.close();
			} catch (IOException e) {
				Log.d("ImagePicker", "" + e.getMessage());
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean done) {
			super.onPostExecute(done);
			// Runs on the UI thread after doInBackground, so the decoded result is already stored.
			// A run that failed shows the same toast as a missing connection.
			progressDialog.dismiss();
			if (done) photoView.setImageBitmap(FinalScreen.sourceBitmap);
			else Toast.makeText(ImagePickerActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
	}


	public static Bitmap decodeBitmap(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}

	public void applyGpuFilter(int position) {

		// When the source is null, no filter runs, the preview stays as it was, and the progress
		// dialog stays open.
		if (sourceBitmap != null) {
			currentBitmap = sourceBitmap;
			// position is already offset, so 1 here is list position 9.
			filter = PresetFilters.create(this, position);
			gpuImage.setFilter(filter);
			gpuImage.setImage(currentBitmap);
			FinalScreen.sourceBitmap = gpuImage.getBitmapWithFilterApplied();
			photoView.setImageBitmap(FinalScreen.sourceBitmap);
			progressDialog.dismiss();

		}
	}

	public GPUImageFilter createFilter(int position) {
		// Returns null for any position outside 0–8; each filter below is created with its default
		// parameters.
		GPUImageFilter filterToApply = null;
		switch (position) {
			case 0:
				filterToApply = new GPUImageSketchFilter();
				break;
			case 1:
				filterToApply = new GPUImageHueFilter();
				break;
			case 2:
				filterToApply = new GPUImageToonFilter();
				break;
			case 3:
				filterToApply = new GPUImageCrosshatchFilter();
				break;
			case 4:
				filterToApply = new GPUImageSmoothToonFilter();
				break;
			case 5:
				filterToApply = new GPUImageSobelEdgeDetectionFilter();
				break;
			case 6:
				filterToApply = new GPUImageHalftoneFilter();
				break;
			case 7:
				filterToApply = new GPUImageCGAColorspaceFilter();
				break;
			case 8:
				filterToApply = new GPUImageColorInvertFilter();
				break;
		}
		Log.d("TAG", "Position " + position);

		return filterToApply;
	}




}
