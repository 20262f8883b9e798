/*
 * Adapts a list of AccountDetailsB rows to an Android list view and styles each row as a currency
 * separator, a total row or a plain row, based on its note and document name. It also sums the
 * rows' MC debit and MC credit, excluding the two summary labels, and getBalance subtracts those
 * sums. The sums are cached in fields, so getTotalCredit and getTotalDebit must run before
 * getBalance reflects the current items.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountDetailsBList  extends BaseAdapter{
	ArrayList<AccountDetailsB> items  = new ArrayList<AccountDetailsB>();
	Context context;
    private double totalCredit;
    private double totalDebit;
    private double balance;
    /**
     * Formats with US grouping and at most four decimals, dropping trailing zeros. For example,
     * 1234567.891 gives "1,234,567.891", 2.5 gives "2.5" and 0 gives "0".
     */
    String formatNumber(double num){
    	DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
    	df.applyPattern("#,###.####");
        return df.format(num);
    }
	public AccountDetailsBList(Context context,ArrayList<AccountDetailsB> items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Uses the sums cached by the most recent getTotalCredit and getTotalDebit calls. Before
	 * either has run, both are 0.0, so the balance is 0.0.
	 */
	public double getBalance(){		
		balance = totalCredit - totalDebit;
		return balance;	
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// Returns the row's ID. That is -1 for rows built with the no-argument constructor and 0
		// for rows built with the six-argument one, so ids need not be unique.
		return items.get(position).getID();
	}
	
	    
	
	public double getTotalCredit(){ 
		totalCredit = 0.0;
		AccountDetailsB  detailsB;
		if(items==null) return 0.0;
		for(int i=0;i<items.size();i++)
		{
			detailsB = items.get(i);
			// Skips rows whose document name is either summary label, so those rows never add to
			// the sum.
			if(detailsB.getDocName().equals("إجمالي")||detailsB.getDocName().equals("رصيد نهائي")){
				continue;
			}
			
			totalCredit = totalCredit + detailsB.getMCCredit();
		}
		
		return totalCredit; 
		}
	
	public double getTotalDebit(){  
		totalDebit = 0.0;
		AccountDetailsB  detailsB;
		if(items==null) return 0.0;
		for(int i=0;i<items.size();i++)
		{
			detailsB = items.get(i);
			if(detailsB.getDocName().equals("إجمالي")||detailsB.getDocName().equals("رصيد نهائي")){
				continue;
			}
			totalDebit = totalDebit + detailsB.getMCDebit();
		}
		return totalDebit; }
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
				
		int textColor;
		
 		if (convertView == null) {
 			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_account_details_b,parent,false);
 			
		}
	
		LinearLayout lln       = convertView.findViewById(R.id.lyrAccountDetails);
		AccountDetailsB  details       = items.get(position);
		
		TextView txtENo        = convertView.findViewById(R.id.txtENo);
		TextView txtDocName    = convertView.findViewById(R.id.txtDocName);
		TextView txtTheDate    = convertView.findViewById(R.id.txtTheDate);
		TextView txtECurrencyName   = convertView.findViewById(R.id.txtECurrencyName);
		TextView txtDebit      = convertView.findViewById(R.id.txtDebit);
		TextView txtCredit     = convertView.findViewById(R.id.txtCredit);
		TextView txtMCDebit    = convertView.findViewById(R.id.txtMCDebit);
		TextView txtMCCredit   = convertView.findViewById(R.id.txtMCCredit);
		TextView txtENotes     = convertView.findViewById(R.id.txtENotes);
		
					
		txtENo.setText((position+1)+"");
		txtDocName.setText(details.getDocName());
		txtTheDate.setText(details.getTheDate());
		txtECurrencyName.setText(details.getCurrencyName());
		txtDebit.setText(formatNumber(details.getDebit()));
		txtCredit.setText(formatNumber(details.getCredit()));
		txtMCDebit.setText(formatNumber(details.getMCDebit()));
		txtMCCredit.setText(formatNumber(details.getMCCredit()));
				
		// A row with an empty document name and a note equal to the fixed prefix plus its own
		// currency name is drawn as a separator. Its number, debit, credit and currency are
		// blanked, while the MC columns and date still show.
		if((details.getNote().equals("كشف حساب العملة "+details.getCurrencyName()))&&(details.getDocName().equals("")))
		{
			lln.setBackgroundResource(R.drawable.lst_separator);
			txtENo.setText("");
			txtDebit.setText("");
			txtCredit.setText("");
		    txtECurrencyName.setText("");
		    txtENotes.setTextSize(14.00f);
			textColor = Color.parseColor("#FFFFFF");		
		
		} else {
			
				// Uses contains rather than equals here, so any document name holding that
				// substring, including the final summary label, gets the total style.
				if((details.getDocName().equals("إجمالي"))||(details.getDocName().contains("رصيد")))
				{
					 lln.setBackgroundResource(R.drawable.txt_border_table_total);
				}else{
			         lln.setBackgroundResource(R.drawable.txt_border_table); }
			
			// Text size, color and background are set in both branches because convertView may be
			// a recycled separator row that still carries the larger white text.
			txtENotes.setTextSize(9.00f);			
			textColor = Color.parseColor("#000000");
					
		}

		txtENotes.setTextColor(textColor);
		txtENotes.setText(details.getNote());
		return convertView;

  }
}
