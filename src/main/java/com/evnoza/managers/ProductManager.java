/*
 * Binds to the Play in-app billing service as soon as it is built. Once the binding connects, it
 * loads the owned in-app items and passes them to the registered listener. mService is set and
 * cleared by the connection callbacks, and every other method reads it: until it is set, queries
 * return a ProductInfo with nothing added and destroy does nothing. Register the listener before
 * the connection completes to receive that first result.
 */
package com.evnoza.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.evnoza.values.ProductInfo;

public class ProductManager 
{
	IInAppBillingService 	mService;
	private Context			mContext;
	OnConnectedListener		listener;
	/**
	 * Becomes true as soon as a query reaches the service, whatever the response code.
	 */
	Boolean					gotProducts = false;
	
	ServiceConnection mServiceConn = new ServiceConnection() 
	{
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			mService = IInAppBillingService.Stub.asInterface(service);
			// Without a listener the connection only stores the service, and products can still be
			// fetched later with getPurchasedProducts.
			if (listener != null)
			{
				listener.onConnected(getPurchasedProducts());
			}
		}
	};

	public interface OnConnectedListener
	{
		void onConnected(ProductInfo pi);
	}

	public ProductManager(Context context)
	{
		mContext = context;
		mContext.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public ProductInfo getPurchasedProducts()
	{
		ProductInfo pi = new ProductInfo();

		try 
		{
			if(mService != null)
			{
				gotProducts = true;
				
				// Requests API version 3, this app's package and the "inapp" item type, with a
				// null token for the first page.
				Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);

				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) 
				{
					if(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null)
						pi.ownedSkus.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
					if(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST") != null)
						pi.purchaseDataList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
					if(ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE") != null)
						pi.signatureList.addAll(ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE"));
					// A non-null token means more pages. Each later call passes the token back,
					// and the loop stops when a page has no token or returns a non-zero code.
					String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

					if(continuationToken != null)
					{
						do 
						{
							Bundle nextOwnedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", continuationToken);
							if(nextOwnedItems.getInt("RESPONSE_CODE") == 0)
							{
								pi.ownedSkus.addAll(nextOwnedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
								pi.purchaseDataList.addAll(nextOwnedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
								pi.signatureList.addAll(nextOwnedItems.getStringArrayList("INAPP_DATA_SIGNATURE"));
								continuationToken = nextOwnedItems.getString("INAPP_CONTINUATION_TOKEN");
							}
							else
							{
								continuationToken = null;
							}
						}
						while(continuationToken != null);
					}
				}
			}
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}

		return pi;
	}

	public void destroy()
	{
		// Unbinds only while mService is set, which is not the case before connecting or after a
		// disconnect.
		if(mService != null)
			mContext.unbindService(mServiceConn);
	}

	public boolean gotProducts()
	{
		return gotProducts;
	}
	
	public boolean isConnected()
	{
		return mService != null;
	}

	public void setOnConnectedListener(OnConnectedListener listener)
	{
		this.listener = listener;
	}

}
