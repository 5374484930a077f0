/*
 * Vote result with optional gamification and user info, and a correct string that is never
 * returned null.
 */
package com.prinorix.network.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.UserInfo;
import com.prinorix.entity.row.Gamification;

import java8.util.Optional;

public class VoteContent extends BaseContent {
    @Nullable
    private Gamification gamification;
    @Nullable
    private UserInfo user;
	@Nullable
	private String correct;

    public Optional<Gamification> getGamification() {
        return Optional.ofNullable(gamification);
    }

    @Nullable
    public UserInfo getUserInfo() {
        return user;
    }

	@NonNull
	public String getCorrect() {
		// A missing value becomes "-1" and is stored, so later calls return the same string.
		if (correct == null) {
			correct = "-1";
		}

		return correct;
	}
}
