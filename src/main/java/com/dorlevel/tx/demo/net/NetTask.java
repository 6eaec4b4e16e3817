/*
 * Runs one POST off the UI thread and hands its Base to a Handler. doInBackground calls the
 * loader, whose listener callbacks store the result in base, and onPostExecute puts that result in
 * msg.obj and sends it.
 */
package com.dorlevel.tx.demo.net;

import android.os.AsyncTask;
import android.os.Message;

public class NetTask extends AsyncTask<Void, Void, Base> {
	private ClientParams params;
	private Message msg;
	private Base base;

	private OnEntityLoadCompleteListener<Base> listener = new OnEntityLoadCompleteListener<Base>() {
		@Override
		public void onError() {
			base = new Base();
		}

		@Override
		public void onEntityLoadComplete(Base entity) {
			base = entity;
		}

		@Override
		public void onError(Base entity) {
			base = entity;
		}
	};

	public NetTask(Message msg, ClientParams params) {
		this.params = params;
		this.msg = msg;
	}

	@Override
	protected void onPostExecute(Base result) {
		super.onPostExecute(result);
		if (msg != null) {
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	@Override
	protected Base doInBackground(Void... arg0) {
		new HttpUrlConnectionLoader().postDataFromSelf(params, listener);
		// This is null if no listener callback ran before postDataFromSelf returned.
		return base;
	}

}
