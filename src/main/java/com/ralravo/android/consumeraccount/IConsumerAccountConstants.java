package com.ralravo.android.consumeraccount;

/** Constants of the consumer account screens. */
public interface IConsumerAccountConstants {
	/** Request code base of the "add to playlist" screen. */
	int ADD_TO_PLYLIST_REQUEST_CODE_BASE = 5100;
}
