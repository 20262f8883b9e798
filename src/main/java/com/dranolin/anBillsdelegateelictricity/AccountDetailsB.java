/*
 * Holds one line of a per-document account statement: document name, date as text, currency, note,
 * and an amount and an MC amount, each split into debit and credit. AccountDetailsBList displays
 * these rows and totals their MCDebit and MCCredit, skipping rows named with its two summary
 * labels. The six-argument constructor is the only one that derives debit and credit from the
 * signed amounts; the others store them as passed.
 */
package com.dranolin.anBillsdelegateelictricity;

public class AccountDetailsB {
	
	private long ID;
	private String docName;
	private String theDate;
	private String currencyName;
	private String note;
	private double Amount;
	private double MCAmount;
	private double debit;
	private double credit;
	private double MCDebit;
	private double MCCredit;
	
	public    AccountDetailsB() {
		ID           = -1;
		docName      = "";
		theDate  = "";
		currencyName = "";
		note = "";
		Amount   = 0;
		MCAmount = 0;
		debit    = 0;
		credit   = 0;
		MCDebit  = 0;
		MCCredit 	 = 0;
		
	}
	public    AccountDetailsB(long id, String 	docName, String theDate, String currencyName,String notes, double Amount,double MCAmount, double debit, double credit, double MCDebit,double MCCredit) {
		this.ID      = id;
		this.docName = docName;
		this.theDate = theDate;
		this.currencyName = currencyName;
		this.note        = notes;
		this.Amount   = Amount;
		this.MCAmount = MCAmount;
		this.debit    = debit;
		this.credit   = credit;
		this.MCDebit  = MCDebit;
		this.MCCredit = MCCredit;
	}
	
	/**
	 * Does not set ID, so it keeps the Java default of 0 rather than the -1 used by the
	 * no-argument constructor.
	 */
	public    AccountDetailsB(String inDocName,String  inTheDate, String currencyName, double Amount, double mCAmount, String notes) {
		
		this.docName  = inDocName;
		this.theDate  = inTheDate;
		this.currencyName = currencyName;
		this.Amount   = Amount;
		this.MCAmount = mCAmount;
		// Splits a signed amount into two non-negative columns. For example, -250.0 gives debit
		// 250.0 and credit 0.0, while 250.0 gives debit 0.0 and credit 250.0. Zero falls into the
		// credit branch as 0.0.
		if(Amount<0.0){
			this.debit  = -1 * Amount;
			this.credit = 0.0;
		}else{
			this.debit  =  0.0;
			this.credit =  Amount ;
		}
		// Applies the same split to the MC amount on its own, so the MC columns can land on a
		// different side from the plain columns.
		if(mCAmount<0.0){
			this.MCDebit  = -1 * mCAmount;
			this.MCCredit = 0.0;			
		}else{
			this.MCDebit  =  0.0;
			this.MCCredit = mCAmount;
		}
		this.note   = notes;
		
	}

	public double getAmount(){		return Amount;	}
	public double getCredit(){		return credit;	}
	public String getCurrencyName(){		return currencyName;	}
	public double getDebit(){		return debit;	}
	public String getDocName(){		return docName;	}
	public long   getID(){		return ID;	}
	public double getMCAmount(){		return MCAmount;	}
	public double getMCCredit(){		return MCCredit;	}
	public double getMCDebit(){		return MCDebit;	}
	public String getNote(){		return note;	}
	public String getTheDate(){		return theDate;	}
	
	public void   setAmount(double inAmount){		this.Amount = inAmount;	}
	public void   setCredit(double inCredit){		this.credit = inCredit;	}
	public void   setCurrencyName(String inCurrencyName){		this.currencyName = inCurrencyName;	}
	public void   setDebit(double inDebit){		this.debit = inDebit;	}
	public void   setDocName(String inDocName){		this.docName = inDocName;	}
	public void   setID(long inID){		this.ID = inID;	}
	public void   setMCAmount(double inMCAmount){		this.MCAmount = inMCAmount;	}
	public void   setMCCredit(double inMCCredit){		this.MCCredit = inMCCredit;	}
	public void   setMCDebit(double inMCDebit){		this.MCDebit = inMCDebit;	}
	public void   setNote(String inNote){		this.note = inNote;	}
	public void   setTheDate(String inTheDate){		this.theDate = inTheDate;	}	

}
