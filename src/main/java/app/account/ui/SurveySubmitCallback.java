/*
 * Reacts to a finished survey submission with a thank-you dialog. Its confirm button records the
 * targetId as submitted in the "QuestionnaireSubmitted" preferences, pops the form off the back
 * stack and opens an HtmlTargetFragment showing the cp target with that same id. Dismissing the
 * dialog without confirming records nothing and stays on the form.
 */
package app.account.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.listpage.HtmlTargetFragment;
import e.a.d.sync.ResultCallback;
import jaltetix.mobilegip.hylib_mhu.R;

public class SurveySubmitCallback implements ResultCallback {
    public final FormFragment parentFragment;
    public final String targetId;

    public SurveySubmitCallback(FormFragment parentFragment, String targetId) {
        this.parentFragment = parentFragment;
        this.targetId = targetId;
    }

    @Override
    public void onResult() {
        // The dialog is cancelable, so the recording and navigation below happen only through the
        // confirm button.
        new AlertDialog.Builder(this.parentFragment.getActivity())
                .setTitle(this.parentFragment.title)
                .setMessage("感謝填寫")
                .setPositiveButton(
                        R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Questionnaire 頁面"填寫"完後"確認"按鈕後，將isQuestionnaireSubmitted存在local
                                SharedPreferences.Editor editor = SurveySubmitCallback.this.parentFragment.getActivity().getSharedPreferences("QuestionnaireSubmitted", Context.MODE_PRIVATE).edit();
                                // The targetId is the key, so each survey is tracked separately;
                                // commit() writes to storage before the navigation below.
                                editor.putBoolean(targetId, true);
                                editor.commit();

                                // The pop is queued before the replace transaction, so the form
                                // leaves the back stack first; Back from the result page therefore
                                // skips the filled-in form.
                                SurveySubmitCallback.this.parentFragment.getActivity().getSupportFragmentManager().popBackStack();
                                FragmentTransaction fTrans2 = SurveySubmitCallback.this.parentFragment.getActivity().getSupportFragmentManager().beginTransaction();
                                Fragment f2 = new HtmlTargetFragment();
                                Bundle b2 = new Bundle();
                                b2.putString("targetType", "cp");
                                b2.putString("targetId", targetId);
                                b2.putString("updateMode", "updatable");
                                b2.putString("text", "問卷回饋");
                                f2.setArguments(b2);
                                fTrans2.replace(R.id.realtabcontent, f2);
                                fTrans2.setTransition(FragmentTransaction.TRANSIT_NONE);
                                fTrans2.addToBackStack(null);
                                fTrans2.commit();
                            }
                        })
                .show();
    }
}
