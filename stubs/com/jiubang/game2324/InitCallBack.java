// Stand-in for the 2324 platform SDK's init callback (the partner SDK can't be had here).
package com.jiubang.game2324;

public interface InitCallBack {
	int SUCCESS = 0;

	void onInitFinish(int resultCode);
}
