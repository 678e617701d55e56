/*
 * Shows a product's subject and price on the pay_external layout; the host pushes values in
 * through updateTextInfo once the views exist.
 */
package com.fenvitix.guardenvoy.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitix.guardenvoy.R;

public class ExternalFragment extends Fragment {
	TextView product_subject;
	TextView product_price;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_external, container, false);
		
		product_subject = (TextView)view.findViewById(R.id.product_subject);
		product_price = (TextView)view.findViewById(R.id.product_price);
		
		return view;
	}
	
	public void updateTextInfo(String subject, float price) {
		// Ignored while the fragment is not added to an activity. The price prints with two
		// decimals and 元, so 9.5f gives 9.50元.
		if (isAdded()) {
			product_subject.setText(subject);
			product_price.setText(String.format("%.2f元", price));
		}
	}
}
