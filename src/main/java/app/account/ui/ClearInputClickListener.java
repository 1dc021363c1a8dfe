package app.account.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ClearInputClickListener implements View.OnClickListener {

	public final BookNavigator owner;
	public final EditText input;
	
	public ClearInputClickListener (BookNavigator owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}
	
	@Override
	public void onClick(View view)
	{
		// The input is submitted before it is cleared, so the call still sees the typed text.
		owner.submitInput (input);
		input.setText("");	
		InputMethodManager imm = (InputMethodManager) owner.getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the window of the input, which may not hold the focus.
		imm.hideSoftInputFromWindow (input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
