package com.landeza.paipaicar.ui.danmaku;

import master.flame.danmaku.b.b.d_2;
import master.flame.danmaku.b.b.m;

/**
 * Does nothing: every query answers zero or false and every callback is empty, so it can stand in
 * wherever an m is required but nothing should respond.
 */
public class NullDanmakuListener implements m {

	@Override
	public int a() {
		return 0;
	}

	@Override
	public int b() {
		return 0;
	}

	@Override
	public float c() {
		return 0;
	}

	@Override
	public int d() {
		return 0;
	}

	@Override
	public int a(d_2 danmaku) {
		return 0;
	}

	@Override
	public void b(d_2 danmaku) {
	}

	@Override
	public float e() {
		return 0;
	}

	@Override
	public int f() {
		return 0;
	}

	@Override
	public void a(d_2 danmaku, boolean fromWorkerThread) {
	}

	@Override
	public void b(d_2 danmaku, boolean fromWorkerThread) {
	}

	@Override
	public void a(boolean calculateTimer) {

	}

	@Override
	public boolean g() {
		return false;
	}

	@Override
	public int h() {
		return 0;
	}

	@Override
	public int i() {
		return 0;
	}

	@Override
	public void a(float delay) {
	}

	@Override
	public void a(float maxDanmakuContainer, int width, float extraData) {
	}

	@Override
	public void a(int inWhat, int tipWhat) {
	}

	@Override
	public void a(int what, float[] size) {
	}

	@Override
	public void a(int stateCode) {
	}

	@Override
	public int j() {
		return 0;
	}

	@Override
	public int k() {
		return 0;
	}

}
