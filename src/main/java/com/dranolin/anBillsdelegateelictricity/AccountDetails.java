/*
 * Holds one account-statement line for a currency. It carries a record id, an account id, an
 * account name, and an amount and an MC amount, with each amount also split into debit and credit.
 * Instances are filled by one of three constructors or by the setters. AccountDetailsList reads
 * them, showing currency, credit and debit per row and summing mcDebit and mcCredit into totals.
 */
package com.dranolin.anBillsdelegateelictricity;

public class AccountDetails {
	
   long recordId;
   String  currencyName;     
   double  amount;
   double  mcAmount; 
   String  accountName;
   long    accId;   
   double  debit; 
   double  credit;
   double mcDebit;
   double mcCredit;   
   /**
    * Sets both ids to -1 and both strings to empty rather than leaving them null, so the name
    * getters on a fresh instance return "" until a setter changes them.
    */
   public    AccountDetails()
   {
	   recordId    = -1;
	   currencyName     = "";
	   amount  = 0.0;	   
	   mcAmount    = 0.0;
	   accountName    = "";
	   accId    = -1;
	   debit = 0.0;
	   credit   = 0.0;
	   mcDebit = 0.0;
	   mcCredit= 0.0;
   }
   /**
    * Takes only currency and amount values. The id and name fields are not set from any argument
    * and start as in the no-argument constructor.
    */
   public    AccountDetails(String currencyName, double amount, double mcAmount, double debit, double credit , double mcDebit, double mcCredit)
   {
	   this.recordId    = -1;
	   this.currencyName     = currencyName;
	   this.amount  = amount;	   
	   this.mcAmount    = mcAmount;
	   this.accountName    = "";
	   this.accId    = -1;
	   this.debit = debit;
	   this.credit   = credit;
	   this.mcDebit = mcDebit;
	   this.mcCredit= mcCredit;
   }
   
   /**
    * Copies every argument as given, with no checks. Debit and credit are stored independently and
    * are not derived from amount, unlike the six-argument constructor of AccountDetailsB.
    */
   public    AccountDetails(long recordId,String currencyName, double amount, double mcAmount,String accountName, long accId,double debit, double credit, double mcDebit, double mcCredit) {
      this.recordId     = recordId;
      this.currencyName = currencyName;
      this.amount   = amount;
      this.mcAmount = mcAmount;
      this.accountName     = accountName;
      this.accId     = accId;
      this.debit  = debit;
      this.credit = credit;
      this.mcDebit = mcDebit;
      this.mcCredit = mcCredit;
      
      
   }
   public long getAccID(){return accId;}
   public String  getAccountName(){return accountName;}
   public double    getAmount(){return amount;}
   public double    getCredit(){return credit;}
   public String getCurrencyName(){return currencyName;}
   public double    getDebit(){return debit;}
   /**
    * getID and setID work on recordId, which AccountDetailsList returns as the row id; getAccID
    * reads the separate account id.
    */
   public long      getID(){return recordId;}
   public double    getMCCredit(){return mcCredit;}
   public double    getMCDebit(){return mcDebit;}
   public double    getMcAmount(){return mcAmount;}
   
   public void      setAccID(long id){accId = id;}
   public void      setAccountName(String name){accountName = name;}
   public void      setAmount(double amount){this.amount = amount;}
   public void      setCredit(double credit){this.credit = credit;}
   public void      setCurrencyName(String currencyName){this.currencyName = currencyName;}
   public void      setDebit(double debit){this.debit = debit;}
   public void      setID(long id){recordId = id;}
   public void      setMCCredit(double mcCredit){this.mcCredit = mcCredit;}
   public void      setMCDebit(double mcDebit){this.mcDebit = mcDebit;}
   public void      setMcAmount(double mcAmount){this.mcAmount = mcAmount;}
   
   
}
