package com.prinorix.notifications;

import android.app.Activity;

import com.prinorix.AppTest;
import com.prinorix.ui.game.GameActivity;
import com.prinorix.ui.video.AdsActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import stubs.host.Host;

public class J13ScratchTest extends AppTest {

	@Test
	public void scratch() throws Exception {
		Host.launch("game://501");
		System.out.println("J13 ads " + Host.waitFor(() -> Host.current() instanceof AdsActivity, 60000));
		Activity a = Host.current();
		System.out.println("J13 ad finishing " + Host.waitFor(() -> a.isFinishing(), 30000) + " " + Shadows.shadowOf(a).getResultCode());
		Host.waitFor(() -> Host.current() instanceof GameActivity, 20000);
		Activity g = Host.current();
		Host.settle();
		android.webkit.WebView v = g.findViewById(com.prinorix.R.id.game_view);
		System.out.println("J13 game " + Host.current() + " url " + Shadows.shadowOf(v).getLastLoadedUrl());
	}
}
