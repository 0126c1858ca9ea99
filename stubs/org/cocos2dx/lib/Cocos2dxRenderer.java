/*
 * Stand-in for the Cocos2d-x renderer's native calls (not the engine): no native game runs here, so
 * each call keeps what it is handed in calls, by method name and in order, where a game would
 * have read it. setNull forgets everything kept.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each static method passes its own name and its arguments to keep, which adds the argument array
 * to the list filed under that name in calls, creating a synchronized list on the first call to
 * that name. A lone String[] argument is cast to Object so that the kept array holds it as a
 * single element rather than spreading its strings into the varargs. A method with no arguments,
 * such as nativeEnd, keeps an empty array. setNull empties the whole map, so the next call to any
 * name starts a new list.
 */
public class Cocos2dxRenderer {

	/** The arguments of each call, by method name. */
	public static final Map<String, List<Object[]>> calls = new ConcurrentHashMap<String, List<Object[]>>();

	private static void keep(String name, Object... args) {
		List<Object[]> kept = calls.get(name);
		if (kept == null) {
			kept = Collections.synchronizedList(new ArrayList<Object[]>());
			calls.put(name, kept);
		}
		kept.add(args);
	}

	public static void setNull() {
		calls.clear();
	}

	public static void GDSetGameMode(int mode) {
		keep("GDSetGameMode", mode);
	}

	public static void nativeAddMBullet(String[] bullet) {
		keep("nativeAddMBullet", (Object) bullet);
	}

	public static void nativeAddMEnemy(String enemy) {
		keep("nativeAddMEnemy", enemy);
	}

	public static void nativeAddMEnemyMove(String[] move, int argCount, String[] args) {
		keep("nativeAddMEnemyMove", move, argCount, args);
	}

	public static void nativeAddMEnemyParty(String party) {
		keep("nativeAddMEnemyParty", party);
	}

	public static void nativeAddMEnemyPartyGroup(String[] group, int partyCount, String[] partyIds) {
		keep("nativeAddMEnemyPartyGroup", group, partyCount, partyIds);
	}

	public static void nativeAddMFriendParty(String[] member) {
		keep("nativeAddMFriendParty", (Object) member);
	}

	public static void nativeAddMGameConfig(String config) {
		keep("nativeAddMGameConfig", config);
	}

	public static void nativeAddMGameStage(String stage) {
		keep("nativeAddMGameStage", stage);
	}

	public static void nativeAddMRaidStates(String[] states) {
		keep("nativeAddMRaidStates", (Object) states);
	}

	public static void nativeAddMSkill(String[] skill) {
		keep("nativeAddMSkill", (Object) skill);
	}

	public static void nativeAddMSkillDetail(String[] detail) {
		keep("nativeAddMSkillDetail", (Object) detail);
	}

	public static void nativeAddMTutorialCommand(String commands) {
		keep("nativeAddMTutorialCommand", commands);
	}

	public static void nativeAddReloadCharaNumber(String number) {
		keep("nativeAddReloadCharaNumber", number);
	}

	public static void nativeEnd() {
		keep("nativeEnd");
	}

	public static void nativeReturnContinue() {
		keep("nativeReturnContinue");
	}

	public static void nativeSetAttackStopTime(float time) {
		keep("nativeSetAttackStopTime", time);
	}

	public static void nativeSetAutoBalkan(boolean enable) {
		keep("nativeSetAutoBalkan", enable);
	}

	public static void nativeSetBGMVolume(float volume) {
		keep("nativeSetBGMVolume", volume);
	}

	public static void nativeSetButtonAttackEnable(boolean enable) {
		keep("nativeSetButtonAttackEnable", enable);
	}

	public static void nativeSetChainComboMax(int max) {
		keep("nativeSetChainComboMax", max);
	}

	public static void nativeSetChkKey(String key) {
		keep("nativeSetChkKey", key);
	}

	public static void nativeSetConsumeGmemory(int consume) {
		keep("nativeSetConsumeGmemory", consume);
	}

	public static void nativeSetDebugEnable(boolean enable) {
		keep("nativeSetDebugEnable", enable);
	}

	public static void nativeSetEnableLoadingView(boolean enable) {
		keep("nativeSetEnableLoadingView", enable);
	}

	public static void nativeSetEnemyHPMAX(int max) {
		keep("nativeSetEnemyHPMAX", max);
	}

	public static void nativeSetEnemyPartyId(int id) {
		keep("nativeSetEnemyPartyId", id);
	}

	public static void nativeSetEnemySpeed(float speed) {
		keep("nativeSetEnemySpeed", speed);
	}

	public static void nativeSetFullComboCount(int count) {
		keep("nativeSetFullComboCount", count);
	}

	public static void nativeSetGMemory(int gmemory) {
		keep("nativeSetGMemory", gmemory);
	}

	public static void nativeSetGameType(int type) {
		keep("nativeSetGameType", type);
	}

	public static void nativeSetLaunchCountMax(int max) {
		keep("nativeSetLaunchCountMax", max);
	}

	public static void nativeSetMissTapPenalty(float penalty) {
		keep("nativeSetMissTapPenalty", penalty);
	}

	public static void nativeSetMisstoChainEnd(boolean enable) {
		keep("nativeSetMisstoChainEnd", enable);
	}

	public static void nativeSetMyHPMAX(int max) {
		keep("nativeSetMyHPMAX", max);
	}

	public static void nativeSetNoBGFlag(boolean flag) {
		keep("nativeSetNoBGFlag", flag);
	}

	public static void nativeSetNoEnemyAfterDisable(boolean flag) {
		keep("nativeSetNoEnemyAfterDisable", flag);
	}

	public static void nativeSetNoEnemyChargeEffect(boolean flag) {
		keep("nativeSetNoEnemyChargeEffect", flag);
	}

	public static void nativeSetRengekiDefElementOK(boolean ok) {
		keep("nativeSetRengekiDefElementOK", ok);
	}

	public static void nativeSetRengekiTime(float time) {
		keep("nativeSetRengekiTime", time);
	}

	public static void nativeSetRengekiUpTime(float time) {
		keep("nativeSetRengekiUpTime", time);
	}

	public static void nativeSetSEVolume(float volume) {
		keep("nativeSetSEVolume", volume);
	}

	public static void nativeSetSlowTime(float time) {
		keep("nativeSetSlowTime", time);
	}

	public static void nativeSetStage(int stage) {
		keep("nativeSetStage", stage);
	}

	public static void nativeSetStartGroup(int group) {
		keep("nativeSetStartGroup", group);
	}

	public static void nativeSetStartHP(int hp) {
		keep("nativeSetStartHP", hp);
	}

	public static void nativeSetTapSize(int size) {
		keep("nativeSetTapSize", size);
	}

	public static void nativeSetTapTime(float time) {
		keep("nativeSetTapTime", time);
	}

	public static void nativeSetTurnTime(float time) {
		keep("nativeSetTurnTime", time);
	}
}
