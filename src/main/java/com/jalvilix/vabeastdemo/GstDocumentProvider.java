/*
 * Describes the one root of the app's document provider: its authority string, its icon resource
 * and the type ids it offers.
 */
package com.jalvilix.vabeastdemo;

import com.jalvilix.gstompercommon.AbsDocumentProvider;

import unnamed.ResourceIds7;

public class GstDocumentProvider extends AbsDocumentProvider {

	@Override
	public RootInfo getRootInfo() {
		final RootInfo root = new RootInfo();
		root.authority = "com.jalvilix.vabeastdemo";
		root.iconRes = ResourceIds7.resourceId;
		root.typeIds = new int[] {
				6,
				3,
				5,
				8
			};
		return root;
	}

}
