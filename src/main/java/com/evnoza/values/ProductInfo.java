package com.evnoza.values;

import java.io.Serializable;
import java.util.ArrayList;

/* 
 * All applicable details regarding the product managed by in-app billing
 */
public class ProductInfo implements Serializable
{ 
	/**
	 * Keep this value fixed so instances serialized earlier can still be deserialized.
	 */
	private static final long serialVersionUID = -8593383169652361822L;
	
	public ArrayList<String> ownedSkus = new ArrayList<String>();
	public ArrayList<String> purchaseDataList = new ArrayList<String>();
	public ArrayList<String> signatureList = new ArrayList<String>();
	
}
