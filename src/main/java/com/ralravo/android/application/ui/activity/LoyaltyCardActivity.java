package com.ralravo.android.application.ui.activity;

/** A loyalty-card module (card-loyalty, service-loyalty), shown with its title and items. */
public class LoyaltyCardActivity extends ModuleListActivity {
}
