/*
 * Collects the front and back images of an ID card with its number and type, keeping everything in
 * static fields so the values outlive the activity and stay readable after it closes. Each pick
 * button stores request code 0 or 1 and opens an image chooser, and onActivityResult loads the
 * result into the matching bitmap and preview. The add button checks that both images, a number
 * and a known type are present, then PNG-encodes both bitmaps to Base64 strings and finishes.
 * ClearData resets the statics, and onCreate refills the views from them. Helpers for a Volley
 * queue, a progress dialog and a custom toast sit alongside.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Random;


public class ActivityImagesCard extends AppCompatActivity {

	/**
	 * Static, so every instance shares these values and reopening the screen shows the last ones;
	 * the string "null" marks an image that has not been encoded yet.
	 */
	public static String cardType = "شخصية", cardNo = "00", imageString = "null",
			imageString2 = "null";
	public static Bitmap imgBitmap, imgBitmap2;
	public static byte[] bImg, bImg2;
	Button addButton;
	ImageView backButton, resetButton, frontPickButton, backPickButton, frontPreview, backPreview;
	AutoCompleteTextView cardTypeEdit;
	EditText messageEdit, cardNoEdit;
	Context context;
	AlertDialog alertDialog = null;
	String pendingText = "";
	long pendingId = -1;
	String pendingValue = "";
	int requestId = 111;
	private static ActivityImagesCard mInstance;
	private Dialog mDialog;
	/**
	 * Set by the pick buttons just before the chooser is launched, and seen again as requestCode
	 * in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 0;
	private RequestQueue requestQueue;



	/**
	 * Copies raw pixel memory with no header or compression, so the size is rowBytes times height;
	 * a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000 bytes.
	 */
	private byte[] GetBytesFromBitmapChunk(Bitmap bitmap) {
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
		bitmap.copyPixelsToBuffer(buffer);
		buffer.rewind();
		return buffer.array();
	}
	/**
	 * Holds whichever instance last ran onCreate, and is null before the first one.
	 */
	public static synchronized ActivityImagesCard getInstance() {
		return mInstance;
	}
	/**
	 * Puts a different type value back than the field's initial one; the reset button then pushes
	 * these values into the views, so both previews are cleared with null bitmaps.
	 */
	public static void ClearData() {
		bImg=null;
		bImg2=null;
		cardType="لا يوجد";
		cardNo="00";
		imgBitmap=null;
		imgBitmap2=null;
		imageString="null";
		imageString2="null";
	}
	/**
	 * Save a Bitmap image into a specified Directory
	 *
	 * @param finalBitmap
	 */
	private void saveImage(Bitmap finalBitmap) {

		// Writes a JPEG at quality 90 into a subfolder of the public Pictures directory under a
		// random name from Image-0 to Image-9999. An existing file with that name is replaced, and
		// the media scan makes the new file visible to gallery apps.
		String root = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		System.out.println(root + " Root value in saveImage Function");
		File myDir = new File(root + "/folder_name");
		if (!myDir.exists()) {
			myDir.mkdirs();
		}

		String fileName = "Image-"+ new Random().nextInt(10000) + ".jpg";
		File file = new File(myDir, fileName);
		if (file.exists()) file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		MediaScannerConnection.scanFile(this,
				new String[] {file.toString()}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						showToast("ExternalStorageScanned "+path+":");
						showToast("ExternalStorage-> uri="+uri);
					}
				});
		int imagecounter = myDir.listFiles().length;
		System.out.println("Total images in Folder " + imagecounter);
	}  // end saveImage


	/**
	 * Stores the chosen suggestion straight into the static; the add button reads the text field
	 * again anyway.
	 */
	private AdapterView.OnItemClickListener cardTypeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			cardType=parent.getItemAtPosition(position).toString();
		}
	};

	/**
	 * Depends on the context field, so it only works after onCreate has set it; if inflating the
	 * custom layout fails, a stock toast shows the error instead.
	 */
	void showToast(String msg){
		try {
			View layout = LayoutInflater.from(context).inflate(R.layout.activity_anwar_toast,null);
			TextView text = layout.findViewById(R.id.txtToastMsg);
			text.setText(msg);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(layout);
			toast.show();
		}
		catch (Exception ex){
			Toast.makeText(context,"Show Toast Error :\n"+ex.getMessage(),Toast.LENGTH_LONG).show() ;
		}
	}

	/**
	 * Tags the request so cancelAllRequests can drop it by tag, and replaces its retry policy with
	 * an initial timeout of 0 and a retry count of -1.
	 */
	public void addToRequestQueue(Request req, String tag) {
		req.setTag(tag);
		req.setRetryPolicy(new DefaultRetryPolicy(0,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getRequestQueue().add(req);
	}

	public void cancelAllRequests(String tag) {
		getRequestQueue().cancelAll(tag);
	}

	public RequestQueue getRequestQueue() {
		// Created lazily from the application context, so it is tied to the app rather than to
		// this activity.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		return requestQueue;
	}

	public void hideProgress()
	{
		// Does nothing when no dialog is showing; clearing the field lets showProgress build a new
		// one.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog=null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The codes match RESULT_LOAD_IMAGE: 0 is the front image and 1 is the back image.
			switch (requestCode) {
				case 0:
					// A cancelled pick leaves the existing bitmap untouched.
					if (resultCode == RESULT_OK) {
						Uri selectedImage = data.getData();
						try {
							// Decodes the full-size image; on failure a toast is shown and the
							// previous bitmap stays.
							imgBitmap=MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImage);
							frontPreview.setImageBitmap(imgBitmap);
						}
						catch (Exception ex)
						{
							showToast("new way image Error :\n"+ex.getMessage());
						}

					}
					break;
				case 1:
					if (resultCode == RESULT_OK) {
						Uri selectedImage = data.getData();
						try {
							imgBitmap2=MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImage);
							backPreview.setImageBitmap(imgBitmap2);
						}
						catch (Exception ex)
						{
							showToast("new way image2 Error :\n"+ex.getMessage());
						}

					}
					break;
			}
		} catch (Exception e) {
			showToast(e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Assigned first because showToast and getInstance rely on these fields.
			context = this;
			mInstance = this;
			setContentView(R.layout.activity_images_card);
			backButton = findViewById(R.id.imgB);
			resetButton = findViewById(R.id.imgR);

			//btnBack
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClearData();
					cardNoEdit.setText(cardNo);
					cardTypeEdit.setText(cardType);
					frontPreview.setImageBitmap(imgBitmap);
					backPreview.setImageBitmap(imgBitmap2);
				}
			});
			cardTypeEdit = findViewById(R.id.eTxtCardType);
			cardNoEdit = findViewById(R.id.eTxtCardNo);
			messageEdit = findViewById(R.id.eTxtMessage);
			// The same MainActivity.cardType array supplies these suggestions and is used to check
			// the typed type when adding.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, MainActivity.cardType);
			cardTypeEdit.setAdapter(adapter);
			cardTypeEdit.setOnItemClickListener(cardTypeItemClickListener);
			cardTypeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus)
						cardTypeEdit.showDropDown();
				}
			});
			// Returning false lets the default touch handling, such as focus and cursor placement,
			// still run after the dropdown opens.
			cardTypeEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch (View view, MotionEvent event) {
					cardTypeEdit.showDropDown();
					return false;
				}
			});
			frontPickButton = findViewById(R.id.imgPic1);
			backPickButton= findViewById(R.id.imgPic2);
			frontPreview = findViewById(R.id.imgCard1);
			backPreview= findViewById(R.id.imgCard2);
			frontPickButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RESULT_LOAD_IMAGE =0;
					Intent photoPickerIntent = new Intent();
					photoPickerIntent.setType("image/*");
					photoPickerIntent.setAction(Intent.ACTION_PICK);
					startActivityForResult(Intent.createChooser(photoPickerIntent,"إختيار الصورة الأمامية"), RESULT_LOAD_IMAGE);
				}
			});
			backPickButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RESULT_LOAD_IMAGE =1;
					Intent photoPickerIntent = new Intent();
					photoPickerIntent.setType("image/*");
					photoPickerIntent.setAction(Intent.ACTION_PICK);
					startActivityForResult(Intent.createChooser(photoPickerIntent,"إختيار الصورة الخلفية"), RESULT_LOAD_IMAGE );
				}
			});
			// btnAdd
			addButton = findViewById(R.id.btnAdd);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The checks run in order (front image, back image, number, type), and the
						// first missing item shows a toast and stops.
						if (imgBitmap == null)
							showToast("قم بإختيار الصورة الأمامية");
						else if (imgBitmap2 == null)
							showToast("قم بإختيار الصورة الخلفية");
						else if (cardNoEdit.getText().toString().trim().equals(""))
							showToast("قم بإدخـال رقم الهوية");
						else {
							// Inner spaces are removed as well, so " 12 34 " becomes "1234".
							cardNo = cardNoEdit.getText().toString().trim().replace(" ", "");
							if (!cardTypeEdit.getText().toString().equals("")) {
								cardType = cardTypeEdit.getText().toString().trim().toString();
								boolean hasName = false;
								// The match is exact and case-sensitive, so typed text has to
								// equal one entry word for word.
								for (int n = 0; n < MainActivity.cardType.length; n++) {
									if (cardType.equals(MainActivity.cardType[n])) {
										hasName = true;
										break;
									}
								}
								if (hasName == false)
									showToast("عفواً نوع الهوية " + cardType + " غير موجود");
								else {
									// Nothing is sent here. The encoded images are left in the statics
									// for the caller that started this screen.
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// PNG at quality 100 is lossless, and NO_WRAP keeps the Base64
									// output on one line without newline characters.
									imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
									byte[] b = baos.toByteArray();
									imageString = Base64.encodeToString(b, Base64.NO_WRAP);

									ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
									imgBitmap2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
									byte[] b2 = baos2.toByteArray();
									imageString2 = Base64.encodeToString(b2, Base64.NO_WRAP);

									// The screen closes only on this success path; every failed
									// check leaves it open.
									ActivityImagesCard.this.finish();
								}
							} else
								showToast("قم بإختيـار نوع الهوية");
						}
					}
					catch (Exception ex)
					{
						ActivityImagesCard.this.hideProgress();
						showToast(ex.getMessage());
					}
					finally {
						// Also runs after the catch branch has already called hideProgress; the
						// second call does nothing because mDialog is already null.
						hideProgress();
					}
				}
			});
			// Refills the views from the statics, so values from an earlier visit reappear.
			cardNoEdit.setText(cardNo);
			cardTypeEdit.setText(cardType);
			frontPreview.setImageBitmap(imgBitmap);
			backPreview.setImageBitmap(imgBitmap2);

		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	/**
	 * Builds a dialog without a title from the custom layout, and isCancelable controls both
	 * back-button and outside-touch dismissal; hideProgress closes it.
	 */
	public void showProgress(Context context, String value,boolean isCancelable) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.anwar_prograss_bar_dialog);
		TextView progressText = mDialog.findViewById(R.id.progress_text);
		progressText.setText(value);
		progressText.setVisibility(View.VISIBLE);
		mDialog.setCancelable(isCancelable);
		mDialog.setCanceledOnTouchOutside(isCancelable);
		mDialog.show();
	}
}
