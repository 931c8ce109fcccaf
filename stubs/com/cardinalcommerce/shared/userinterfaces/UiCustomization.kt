/*
 * Stand-in for the Cardinal 3-D Secure SDK's challenge screen styling (a payment service, not
 * served); the app sets none.
 */
package com.cardinalcommerce.shared.userinterfaces

class UiCustomization
