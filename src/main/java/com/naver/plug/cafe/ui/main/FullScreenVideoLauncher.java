package com.naver.plug.cafe.ui.main;

import com.naver.plug.cafe.ui.widget.video.PlugVideoView;

/**
 * Shows a video full screen over the main window; the back key leaves it.
 */
public class FullScreenVideoLauncher {

	/**
	 * The view is set full screen first, then given to the controller.
	 */
	public static void launch(PlugVideoView videoView) {
		videoView.setFullscreen(true);
		MainFragmentController.setFullscreenVideoView(videoView);
	}
}
