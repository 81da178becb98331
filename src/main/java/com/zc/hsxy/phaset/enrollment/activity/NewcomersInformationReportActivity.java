/*
 * Shows and edits a newcomer's personal and family details: onCreate hides the form and requests
 * the stored record, and taskFinished fills the fields through initdata before revealing it.
 * Launch extras decide the mode: an intro HTML string fills the explanation panel, and
 * completeStatus 1 opens read-only with an edit toggle unless the record reports isExpire, while
 * any other value opens the form editable. The submit button validates the fields in onClick,
 * packs them with getJSONObj and sends them as a save task. Its success reply, routed back through
 * taskFinished, returns the form to view mode and sets RESULT_OK. The isEdit field and the helpers
 * setEditTextEnabled and setEditTextBackground keep the sixteen fields, the submit bar and the
 * toggle in step.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.layout.CustomWebView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:新生报到——信息上报表，基础信息录入
 */

public class NewcomersInformationReportActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Edit toggle in the title bar, hidden until initdata or a successful save shows it; both of
	 * those places skip it when the record's isExpire is true.
	 */
	TextView edit_tv;

	/**
	 * Renders the intro HTML passed in the launching intent; see initdata.
	 */
	private CustomWebView mCustomWebView;

	/**
	 * Whole reply of the student-info request; its isExpire flag is read again after a save, so it
	 * must be set before any save reply arrives.
	 */
	private JSONObject itemJsonObj;
	/**
	 * True while the form is in edit mode as driven by the title toggle; the parameter of
	 * changeEditUI with the same name shadows it.
	 */
	private boolean isEdit = false; // 是否在编辑状态
	/**
	 * Student and family sections of the reply; both stay null unless the reply has both keys, in
	 * which case initdata fills no field.
	 */
	private JSONObject studentJSONObj;
	private JSONObject familyJSONObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomers_enrollment_information_report);
		setTitleText(R.string.enrol_information_report_title);
		// The form stays hidden until the student record has arrived and been applied.
		findViewById(R.id.all_view).setVisibility(View.GONE);
		mCustomWebView = (CustomWebView) findViewById(R.id.webView);

		edit_tv = (TextView) findViewById(R.id.textview_publish);
		edit_tv.setVisibility(View.GONE);
		edit_tv.setText(R.string.enrol_information_report_edit);
		edit_tv.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		// Progress dialog 1001; taskFinished removes it when any task finishes, including
		// failures.
		showDialogCustom(1001);
		// The result comes back to taskFinished on this activity, which is passed as the callback.
		DataLoader.getInstance().startTaskForResult(
				TaskType.TaskOrMethod_ApiGetStudentInfo, null, this);

	}

	/**
	 * Dispatches the results of the two requests this screen starts. A null result ends silently
	 * and an Error shows its message. For the save request, anything other than a JSONObject whose
	 * "result" string equals "1" is ignored without a message. Example: {"result":"0"} leaves the
	 * form editable; {"result":"1"} sets RESULT_OK, locks the fields, hides the submit bar and
	 * shows the edit toggle unless isExpire.
	 */
	@Override
	public void taskFinished(TaskType taskType, Object result, boolean isFormCache) {
		super.taskFinished(taskType, result, isFormCache);
		removeDialogCustom();
		if (result == null) {
			return;
		}
		if (result instanceof Error) {
			Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		switch (taskType) {
			case TaskOrMethod_ApiGetStudentInfo:
				itemJsonObj = (JSONObject) result;
				if ((result instanceof JSONObject)) {
					JSONObject jsonObj = (JSONObject) result;
					if (jsonObj.has("student") && jsonObj.has("family")) {
						studentJSONObj = jsonObj.optJSONObject("student");
						familyJSONObj = jsonObj.optJSONObject("family");
					}

				}
				// initdata runs before all_view is shown, so the user never sees the unfilled
				// form.
				initdata();
				findViewById(R.id.all_view).setVisibility(View.VISIBLE);

				break;

			case TaskOrMethod_ApiSaveStudentInfo:
				if (!(result instanceof JSONObject)) {
					return;
				}
				JSONObject saveObj = (JSONObject) result;
				if (!saveObj.has("result")) {
					return;
				}
				if (!saveObj.optString("result").equals("1")) {
					return;
				}
				// RESULT_OK tells the calling screen that the record changed.
				setResult(RESULT_OK);
				Toast.makeText(this, getString(R.string.information_report_toast_submit), Toast.LENGTH_LONG).show();
				// Clearing isEdit makes the next toggle press turn edit mode on.
				isEdit = false;
				setEditTextEnabled(false);
				setEditTextBackground(0);
				findViewById(R.id.button_module).setVisibility(View.GONE);
				edit_tv.setVisibility(itemJsonObj.optBoolean("isExpire") ? View.GONE : View.VISIBLE);
				break;
		}
	}

	/**
	 * Copies the two record sections into the matching EditTexts, then sets up the explanation
	 * panel and the mode from the intent extras. Field filling runs only when both sections were
	 * found; the extras are applied either way.
	 */
	private void initdata() {
		if (familyJSONObj != null && studentJSONObj != null) {
			isEdit = false;
			if (studentJSONObj.has("name")) {
				// A literal "null" string, matched in any case, is shown as an empty field. Any
				// student field arriving this way sets isEdit to true (a completed record's view
				// mode below sets it back); family fields blank out the same way but never touch
				// isEdit. A key that is absent leaves the field untouched.
				if ("null".equalsIgnoreCase(studentJSONObj.optString("name"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_xm)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_xm)).setText(studentJSONObj.optString("name"));
				}
			}
			if (studentJSONObj.has("phone")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("phone"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_tel)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_tel)).setText(studentJSONObj.optString("phone"));
				}
			}
			if (studentJSONObj.has("qq")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("qq"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_qq)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_qq)).setText(studentJSONObj.optString("qq"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("email")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("email"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_email)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_email)).setText(studentJSONObj.optString("email"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("address")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("address"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_address)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_address)).setText(studentJSONObj.optString("address"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("postCode")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("postCode"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_num)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_num)).setText(studentJSONObj.optString("postCode"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("nativePlace")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("nativePlace"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_jg)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_jg)).setText(studentJSONObj.optString("nativePlace"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("mz")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("mz"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_personal_mz)).setText("");
				} else {
					((EditText) findViewById(R.id.et_personal_mz)).setText(studentJSONObj.optString("mz"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("sg")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("sg"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_height)).setText("");
				} else {
					((EditText) findViewById(R.id.et_height)).setText(studentJSONObj.optString("sg"));
				}
			}
			if (studentJSONObj != null && studentJSONObj.has("tz")) {
				if ("null".equalsIgnoreCase(studentJSONObj.optString("tz"))) {
					isEdit = true;
					((EditText) findViewById(R.id.et_weight)).setText("");
				} else {
					((EditText) findViewById(R.id.et_weight)).setText(studentJSONObj.optString("tz"));
				}
			}

			// Family values never change isEdit, and isInformationEmpty does not require them
			// either.
			if (familyJSONObj != null && familyJSONObj.has("fName")) {
				if ("null".equalsIgnoreCase(familyJSONObj.optString("fName"))) {
					((EditText) findViewById(R.id.et_father_xm)).setText("");
				} else {
					((EditText) findViewById(R.id.et_father_xm)).setText(familyJSONObj.optString("fName"));
				}
			}
			if (familyJSONObj != null && familyJSONObj.has("fPhone")) {
				if ("null".equalsIgnoreCase(familyJSONObj.optString("fPhone"))) {
					((EditText) findViewById(R.id.et_father_tel)).setText("");
				} else {
					((EditText) findViewById(R.id.et_father_tel)).setText(familyJSONObj.optString("fPhone"));
				}
			}
			if (familyJSONObj != null && familyJSONObj.has("fSfzh")) {
				if ("null".equalsIgnoreCase(familyJSONObj.optString("fSfzh"))) {
					((EditText) findViewById(R.id.et_father_id)).setText("");
				} else {
					((EditText) findViewById(R.id.et_father_id)).setText(familyJSONObj.optString("fSfzh"));
				}
			}
			if (familyJSONObj != null && familyJSONObj.has("mName")) {
				if ("null".equalsIgnoreCase(familyJSONObj.optString("mName"))) {
					((EditText) findViewById(R.id.et_mother_xm)).setText("");
				} else {
					((EditText) findViewById(R.id.et_mother_xm)).setText(familyJSONObj.optString("mName"));
				}
			}
			if (familyJSONObj != null && familyJSONObj.has("mPhone")) {
				if ("null".equalsIgnoreCase(familyJSONObj.optString("mPhone"))) {
					((EditText) findViewById(R.id.et_mother_tel)).setText("");
				} else {
					((EditText) findViewById(R.id.et_mother_tel)).setText(familyJSONObj.optString("mPhone"));
				}
			}
			if (familyJSONObj != null && familyJSONObj.has("mSfzh")) {
				if ("null".equalsIgnoreCase(familyJSONObj.optString("mSfzh"))) {
					((EditText) findViewById(R.id.et_mother_id)).setText("");
				} else {
					((EditText) findViewById(R.id.et_mother_id)).setText(familyJSONObj.optString("mSfzh"));
				}
			}
		}

		// The intro extra is HTML loaded by the web view; an absent or empty extra hides the
		// panel.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("intro"))) {
			findViewById(R.id.ll_explain).setVisibility(View.VISIBLE);
			mCustomWebView.loadUrlHtml(this, getIntent().getStringExtra("intro"));
		} else {
			findViewById(R.id.ll_explain).setVisibility(View.GONE);
		}

		// A missing extra gives -1, so it counts as not finished: the form opens editable, and
		// because edit_tv is still hidden from onCreate, the user can only submit. Example:
		// completeStatus 0 or absent leads to changeEditUI(true); completeStatus 1 with isExpire
		// false gives view mode with the toggle shown.
		int completeStatus = getIntent().getIntExtra("completeStatus", -1);
		if (completeStatus != 1) {// 1是完结
			changeEditUI(true);
		} else {
			if (!itemJsonObj.optBoolean("isExpire"))// 已过期不能编辑
				edit_tv.setVisibility(View.VISIBLE);// 编辑按钮可见
			// Resetting here undoes any isEdit set by "null" fields above, so the first toggle
			// press enters edit mode.
			isEdit = false;
			changeEditUI(false);// 置为查看状态

		}
	}

	/**
	 * 编辑状态：底部按钮可见，设置edittext背景，可编辑
	 */
	private void changeEditUI(Boolean isEdit) {
		// Drives only the view state from its parameter; callers keep the isEdit field in step
		// themselves.
		if (isEdit) {
			findViewById(R.id.button_module).setVisibility(View.VISIBLE);
			setEditTextBackground(R.drawable.shape_newcomers_information_report_grayline);
			setEditTextEnabled(true);
		} else {
			findViewById(R.id.button_module).setVisibility(View.GONE);
			setEditTextBackground(0);
			setEditTextEnabled(false);

		}

	}

	/**
	 * Applies the isEdit field: the toggle is visible only in view mode, and the form follows the
	 * flag.
	 */
	private void changeEditButton() {
		edit_tv.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		changeEditUI(isEdit);
	}

	/**
	 * Locks or unlocks the sixteen EditTexts. Both calls are needed, because setFocusable(false)
	 * also clears touch-mode focusability and setFocusable(true) alone does not restore it, so the
	 * field would not take a tap. Keep this list in step with setEditTextBackground and initdata
	 * when adding a field.
	 */
	private void setEditTextEnabled(boolean flag) {
		findViewById(R.id.et_personal_xm).setFocusable(flag);
		findViewById(R.id.et_personal_tel).setFocusable(flag);
		findViewById(R.id.et_personal_qq).setFocusable(flag);
		findViewById(R.id.et_personal_email).setFocusable(flag);
		findViewById(R.id.et_personal_address).setFocusable(flag);
		findViewById(R.id.et_personal_num).setFocusable(flag);
		findViewById(R.id.et_personal_jg).setFocusable(flag);
		findViewById(R.id.et_personal_mz).setFocusable(flag);
		findViewById(R.id.et_father_xm).setFocusable(flag);
		findViewById(R.id.et_father_tel).setFocusable(flag);
		findViewById(R.id.et_father_id).setFocusable(flag);
		findViewById(R.id.et_mother_xm).setFocusable(flag);
		findViewById(R.id.et_mother_tel).setFocusable(flag);
		findViewById(R.id.et_mother_id).setFocusable(flag);
		findViewById(R.id.et_height).setFocusable(flag);
		findViewById(R.id.et_weight).setFocusable(flag);

		findViewById(R.id.et_personal_xm).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_tel).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_qq).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_email).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_address).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_num).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_jg).setFocusableInTouchMode(flag);
		findViewById(R.id.et_personal_mz).setFocusableInTouchMode(flag);
		findViewById(R.id.et_father_xm).setFocusableInTouchMode(flag);
		findViewById(R.id.et_father_tel).setFocusableInTouchMode(flag);
		findViewById(R.id.et_father_id).setFocusableInTouchMode(flag);
		findViewById(R.id.et_mother_xm).setFocusableInTouchMode(flag);
		findViewById(R.id.et_mother_tel).setFocusableInTouchMode(flag);
		findViewById(R.id.et_mother_id).setFocusableInTouchMode(flag);
		findViewById(R.id.et_height).setFocusableInTouchMode(flag);
		findViewById(R.id.et_weight).setFocusableInTouchMode(flag);

	}

	/**
	 * Takes a drawable resource id, where 0 removes the background. It is applied to the views
	 * whose ids drop the et_ prefix (ll_height and ll_weight for the two size fields), not to the
	 * EditTexts.
	 */
	private void setEditTextBackground(int flag) {
		findViewById(R.id.personal_xm).setBackgroundResource(flag);
		findViewById(R.id.personal_tel).setBackgroundResource(flag);
		findViewById(R.id.personal_qq).setBackgroundResource(flag);
		findViewById(R.id.personal_email).setBackgroundResource(flag);
		findViewById(R.id.personal_address).setBackgroundResource(flag);
		findViewById(R.id.personal_num).setBackgroundResource(flag);
		findViewById(R.id.personal_jg).setBackgroundResource(flag);
		findViewById(R.id.personal_mz).setBackgroundResource(flag);
		findViewById(R.id.father_xm).setBackgroundResource(flag);
		findViewById(R.id.father_tel).setBackgroundResource(flag);
		findViewById(R.id.father_id).setBackgroundResource(flag);
		findViewById(R.id.mother_xm).setBackgroundResource(flag);
		findViewById(R.id.mother_tel).setBackgroundResource(flag);
		findViewById(R.id.mother_id).setBackgroundResource(flag);
		findViewById(R.id.ll_height).setBackgroundResource(flag);
		findViewById(R.id.ll_weight).setBackgroundResource(flag);
	}

	/**
	 * 编辑完成时，生成需要保存的JSONObj对象
	 */
	private JSONObject getJSONObj() {
		// Builds {"student":{...},"family":{...}} with the same keys initdata reads, so a saved
		// record reloads into the same fields. Blank fields are sent as empty strings, not
		// omitted. If a put throws, the object built so far is returned.
		JSONObject jsonObj = new JSONObject();
		JSONObject studentJson = new JSONObject();
		JSONObject familyJson = new JSONObject();
		try {
			studentJson.put("name", ((EditText) findViewById(R.id.et_personal_xm)).getText().toString());
			studentJson.put("phone", ((EditText) findViewById(R.id.et_personal_tel)).getText().toString());
			studentJson.put("qq", ((EditText) findViewById(R.id.et_personal_qq)).getText().toString());
			studentJson.put("email", ((EditText) findViewById(R.id.et_personal_email)).getText().toString());
			studentJson.put("address", ((EditText) findViewById(R.id.et_personal_address)).getText().toString());
			studentJson.put("postCode", ((EditText) findViewById(R.id.et_personal_num)).getText().toString());
			studentJson.put("nativePlace", ((EditText) findViewById(R.id.et_personal_jg)).getText().toString());
			studentJson.put("mz", ((EditText) findViewById(R.id.et_personal_mz)).getText().toString());
			studentJson.put("sg", ((EditText) findViewById(R.id.et_height)).getText().toString());
			studentJson.put("tz", ((EditText) findViewById(R.id.et_weight)).getText().toString());

			familyJson.put("fName", ((EditText) findViewById(R.id.et_father_xm)).getText().toString());
			familyJson.put("fPhone", ((EditText) findViewById(R.id.et_father_tel)).getText().toString());
			familyJson.put("fSfzh", ((EditText) findViewById(R.id.et_father_id)).getText().toString());
			familyJson.put("mName", ((EditText) findViewById(R.id.et_mother_xm)).getText().toString());
			familyJson.put("mPhone", ((EditText) findViewById(R.id.et_mother_tel)).getText().toString());
			familyJson.put("mSfzh", ((EditText) findViewById(R.id.et_mother_id)).getText().toString());

			jsonObj.put("student", studentJson);
			jsonObj.put("family", familyJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 判断录入的信息是否为空
	 */
	private boolean isInformationEmpty() {
		// Checks only the eight personal fields in form order and stops at the first one
		// Utils.isTextEmpty reports as empty; height, weight and all parent fields may be left
		// blank.
		if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_xm))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_tel))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_qq))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_email))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_address))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_num))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_jg))
				.getText().toString())) {
			return true;
		}if (Utils.isTextEmpty(((EditText) findViewById(R.id.et_personal_mz))
				.getText().toString())) {
			return true;
		}
		return false;
	}


	/**
	 * The submit branch runs its checks in a fixed order: required fields, the student phone
	 * (Utils.isMobileNO), the email (Utils.isEmail), then each parent phone. Only the first
	 * failing check shows its toast, and the branch stops there.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				if (isInformationEmpty()) {
					Toast.makeText(this,
							getString(R.string.enrol_information_report_toast1),
							Toast.LENGTH_SHORT).show();
				} else if (!Utils.isMobileNO
						(((EditText) findViewById(R.id.et_personal_tel)).getText
								().toString())) {
					Toast.makeText(this,
							getString(R.string.enrol_information_report_toast2),
							Toast.LENGTH_SHORT).show();
				} else if( !Utils.isEmail(((EditText)findViewById(R.id.et_personal_email)).getText().toString())){
					Toast.makeText(this,
							getString(R.string.enrol_information_report_toast3),
							Toast.LENGTH_SHORT).show();
				}else if(!TextUtils.isEmpty(((EditText)findViewById(R.id.et_father_tel)).getText().toString()) && !Utils.isMobileNO(((EditText)findViewById(R.id.et_father_tel)).getText().toString())&&!Utils.isTextEmpty(((EditText)findViewById(R.id.et_father_tel)).getText().toString())) {
					Toast.makeText(this,
							getString(R.string.enrol_information_report_toast4),
							Toast.LENGTH_SHORT).show();
				}else if(!TextUtils.isEmpty(((EditText)findViewById(R.id.et_mother_tel)).getText().toString()) && !Utils.isMobileNO(((EditText)findViewById(R.id.et_mother_tel)).getText().toString())&&!Utils.isTextEmpty(((EditText)findViewById(R.id.et_mother_tel)).getText().toString())){
					Toast.makeText(this,
							getString(R.string.enrol_information_report_toast5),
							Toast.LENGTH_SHORT).show();
				}
				else {
					String dadTel = ((EditText)findViewById(R.id.et_father_tel)).getText
							().toString();
					String momTel = ((EditText)findViewById(R.id.et_mother_tel)).getText
							().toString();
					// Two identical filled parent numbers are refused, and break leaves the switch
					// before the request is built. Example: both blank passes, one filled passes,
					// and both holding the same value stops here.
					if(!TextUtils.isEmpty(dadTel) && !TextUtils.isEmpty(momTel) &&
							dadTel.equals(momTel)){
						Toast.makeText(this,R.string.phone_num_can_not_the_same,Toast
								.LENGTH_SHORT).show();
						break;
					}


					JSONObject jsonObj = getJSONObj();
					// The whole JSON is serialized to a string and handed to
					// getEnrolSaveStudentInfoParams; the reply lands in the save branch of
					// taskFinished.
					JSONObject para = DataLoader.getInstance()
							.getEnrolSaveStudentInfoParams(jsonObj.toString());
					DataLoader.getInstance().startTaskForResult(
							TaskType.TaskOrMethod_ApiSaveStudentInfo, para,
							NewcomersInformationReportActivity.this);
				}

				break;
			case R.id.textview_publish:
				// Flips the flag, then applies it. From view mode this enters edit mode and hides
				// the toggle itself, so leaving edit mode happens through a successful save.
				isEdit = !isEdit;
				changeEditButton();
				break;
		}

	}
}
