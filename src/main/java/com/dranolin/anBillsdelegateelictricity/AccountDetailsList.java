/*
 * Adapts a list of AccountDetails to an Android list view, showing a row number, currency, credit
 * and debit in each row. It also sums MC credit and MC debit over every item, with no rows
 * excluded. The sums are cached in fields that getBalance subtracts, so both totals must be
 * computed before the balance is read.
 */
package com.dranolin.anBillsdelegateelictricity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AccountDetailsList extends BaseAdapter{
	ArrayList<AccountDetails> items  = new ArrayList<AccountDetails>();
	Context context;
    private double totalCredit;
    private double totalDebit;
    private double balance;
    
    /**
     * Uses the same pattern as AccountDetailsBList: -1500 gives "-1,500" and 2.123456 rounds to
     * "2.1235".
     */
    String formatNumber(double num)
    {
    	DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
    	df.applyPattern("#,###.####");
        return df.format(num);
    }
    
	public AccountDetailsList(Context context,ArrayList<AccountDetails> items) {
		this.context = context;
		this.items = items;
	}
	
	public double getBalance()
    {		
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
		return items.get(position).getID();
	}
	
	public double getTotalCredit(){ 
		totalCredit = 0.0;
		if(items==null) return 0.0;
		for(int i=0;i<items.size();i++)
		{
			totalCredit = totalCredit + items.get(i).getMCCredit();
		}
		
		return totalCredit; }
	
	public double getTotalDebit(){  
		totalDebit = 0.0;
		if(items==null) return 0.0;
		for(int i=0;i<items.size();i++)
		{
			totalDebit = totalDebit + items.get(i).getMCDebit();
		}
		return totalDebit; }
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
 		if (convertView == null) {
 			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_account_details,parent,false);
 			
		}
		AccountDetails  details       = items.get(position);
		
		TextView txt_no        		  = convertView.findViewById(R.id.txtEDetailsNo);
		TextView txt_cur_name  		  = convertView.findViewById(R.id.txtEDetailsCurName);
		TextView txt_credit    		  = convertView.findViewById(R.id.txtCreditEDetails);
		TextView txt_debit    		  = convertView.findViewById(R.id.txtDebitEDetails);
					
		// Shows position + 1 rather than the record id, so numbering starts at 1 and follows list
		// order.
		txt_no.setText((position+1)+"");
		txt_cur_name.setText(details.getCurrencyName());
		// Shows the plain credit and debit, while the totals sum the MC columns, so the row values
		// and the totals can differ.
		txt_credit.setText(formatNumber(details.getCredit()));
		txt_debit.setText(formatNumber(details.getDebit()));
			
		
		
		return convertView;
	}
}
