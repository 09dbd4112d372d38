/*
 * Holds the consumer's roles and subscriptions; both lists start empty, and the getters return the
 * held lists themselves, so changes made by callers show here.
 */
package com.ralravo.android.consumeraccount.domainmodel;

import com.sybetix.android.database.model.Role;

import java.util.ArrayList;
import java.util.List;

/** The signed-in consumer: roles and subscriptions. */
public class Consumer {
	private List<Role> roles = new ArrayList<>();
	private List<Subscription> subscription = new ArrayList<>();

	public List<Role> getRoles() {
		return roles;
	}

	public List<Subscription> getSubscription() {
		return subscription;
	}
}
