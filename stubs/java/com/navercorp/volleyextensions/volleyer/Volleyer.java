// Stands for Naver's Volley extension library (Volleyer), which the cafe SDK's LibraryChecker probes
// by name; nothing of it is called.
package com.navercorp.volleyextensions.volleyer;

public class Volleyer {
}
