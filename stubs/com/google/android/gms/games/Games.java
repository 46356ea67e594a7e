// Stand-in for Google Play games services' entry (Google sign-in is not rebuilt).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();

	public static class GamesOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static class Builder {
			public Builder setShowConnectingPopup(boolean show) {
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}
}
