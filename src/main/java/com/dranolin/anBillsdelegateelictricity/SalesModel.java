package com.dranolin.anBillsdelegateelictricity;

/**
 * An item of the order kept in StaticValue.arrayListSalesModel.
 */
public class SalesModel {
}
