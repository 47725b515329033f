package com.lorriria.ns.android.online.api;

import java.io.Serializable;

/**
 * The TLS settings a server access may give; none are read yet.
 */
public interface SSLConfig extends Serializable {
}
