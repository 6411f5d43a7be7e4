/*
 * Mutable record of one entry in an item's history: the date and number of a document, the stock
 * level and price together with their changes, and an int document type. The constructor fills
 * every field, and each field has a plain getter and setter with no checks, so null dates or
 * document numbers pass through unchanged.
 */
package com.telbenor.lomag.warehousemanagement.data;

import java.util.Date;

public class ItemState {
	
	private Date date;
	private String docNr;
	private double stock;
	private double stockDiff;
	private double price;
	private double priceDiff;
	/**
	 * Kept as a raw int; no range is enforced here.
	 */
	private int docTyp;
	
	public ItemState(Date date, String docNr, double stock, double stockDiff, double price, double priceDiff, int docTyp){
		this.date = date;
		this.docNr = docNr;
		this.stock = stock;
		this.stockDiff = stockDiff;
		this.price = price;
		this.priceDiff = priceDiff;
		this.docTyp = docTyp;
		
	}
	
	public Date getDate(){
		return date;
	}
	
	public String getDocNr(){
		return docNr;
	}
	
	public int getDocTyp(){
		return docTyp;
	}
	
	public double getPrice(){
		return price;
	}
	
	public double getPriceDiff(){
		return priceDiff;
	}
	
	public double getStock(){
		return stock;
	}
	
	public double getStockDiff(){
		return stockDiff;
	}
	
	public void setDate(Date date){
		this.date = date;
	}
	
	public void setDocNr(String docNr){
		this.docNr = docNr;
	}
	
	public void setDocTyp(int docTyp){
		this.docTyp = docTyp;
	}
	
	public void setPrice(double price){
		this.price = price;
	}
	
	public void setPriceDiff(double priceDiff){
		this.priceDiff = priceDiff;
	}
	
	public void setStock(double stock){
		this.stock = stock;
	}
	
	public void setStockDiff(double stockDiff){
		this.stockDiff = stockDiff;
	}

}
