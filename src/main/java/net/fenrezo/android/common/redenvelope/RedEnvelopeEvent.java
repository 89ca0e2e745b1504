package net.fenrezo.android.common.redenvelope;

// Bus event; observers show a reminder to claim the red envelope in the wallet
public class RedEnvelopeEvent {
}
