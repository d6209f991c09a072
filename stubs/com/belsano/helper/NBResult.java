// Stand-in for the platform SDK's result callback (sign-in and billing service, not rebuilt).
package com.belsano.helper;

import java.util.Map;

public interface NBResult {
	void onResult(int nbResultCode, Map<String, String> result);
}
