/*
 * Stand-in for the native library eglssdk behind com.norlavex.platform.natives.NativeManager: a plain
 * stand-in for the platform's native client and its passport/pay server. Accounts, sessions,
 * verification codes and orders live in memory. Each request is answered on the next run() (3; 2 when
 * init() was not called), numbered as the platform's request, result and region enums. Verification
 * codes (and the new password of a reset) go to standard error and to the outbox file: $EGLSSDK_OUTBOX,
 * else target/eglssdk-outbox.txt. Billing: store orders stay unpaid; a prepaid card is never accepted.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(r, n) JNIEXPORT r JNICALL Java_com_norlavex_platform_natives_NativeManager_##n
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define ME (cur < 0 ? NULL : &acc[cur])
/* a session ends when its account's token is revoked (a password reset) */
#define NEEDME if (!me || !eq(me->token, stok)) { say(LOGIN_FAIL, me ? "登录已失效，请重新登录" : "未登录"); break; }

/* request types: ApiRequest / PassportRequestType ordinals (the last two have no constant there) */
enum { ALIPAY, ALIPAYWEB, BINDMAIL, BINDMOBILE, BINDFACEBOOK, BINDGOOGLE, CARDPAY, CHANGEPASSWORD, GASHPAY,
	GOOGLEPAY, LOGIN, LOGINQUICK, LOGINFACEBOOK, LOGINGOOGLE, MYCARDPAY, ONESTOREPAY, QUERYACCOUNT, QUERYPAY,
	REGISTERMAIL, REGISTERMOBILE, POLICY, RESETPASSWORD, SENDMAIL, SENDMAILREGISTER, SENDMOBILE,
	SENDMOBILEREGISTER, SENDRESET, REGISTERACCOUNT, BINDLOGINQUICK };
enum { FAIL = -1, SUCCESS, LOGIN_FAIL, AUTHENTICATION_FAIL, ACCOUNT_REPEAT };	/* result codes */
enum { QUICK, EGLS, GOOGLE, FACEBOOK };	/* LoginType */
enum { ADID, APPID, CHANNEL, GAME, LEVEL, LOCALE, MAC, PACKAGE, PASSPORTURL, PAYAPPID, PAYEXTRA, DEVICE,
	PLATFORMVERSION, ROLEID, SDKVERSION, SHOWLOG, SUBGAME, UDID, UID, VERSION, VIPLEVEL, WIFI, NSET };

typedef struct { char *name, *pw, *mail, *mobile, *token, *dev, *regdev, *third[2], *ttok[2]; char uid[12], reg[20]; int type; } Acct;
typedef struct { char *id, *uid, *amount; char time[20]; } Order;
typedef struct { char *key, *addr; int kind; char code[7]; } Code;
typedef struct { int type; char *a[7]; } Req;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static Acct acc[4096];
static Order ord[4096];
static Code codes[256];
static Req q[64];
static int nacc, nord, ncode, qh, qn, cur = -1, inited, type = -1, resp;
static char *stok, *msg, *url, *payres, *payq, *set[NSET];

static void put(char **d, const char *s) { free(*d); *d = s ? strdup(s) : NULL; }
static int eq(const char *a, const char *b) { return a && b && !strcmp(a, b); }
static void hex(char *b, int n) { for (b[n] = 0; n--; ) b[n] = "0123456789abcdef"[rand() % 16]; }
static void stamp(char *b, const char *f) { time_t t = time(NULL); strftime(b, 20, f, localtime(&t)); }
static const char *device(void) { return set[UDID] && *set[UDID] ? set[UDID] : set[MAC] && *set[MAC] ? set[MAC] : "未知设备"; }
static void newtoken(Acct *a) { char b[33]; hex(b, 32); put(&a->token, b); }

static void say(int r, const char *f, ...)
{
	char b[512];
	va_list v;
	va_start(v, f);
	vsnprintf(b, sizeof b, f, v);
	va_end(v);
	resp = r;
	put(&msg, b);
}

/* an account by its name or a bound mail / mobile */
static int find(const char *s)
{
	for (int i = 0; i < nacc; i++)
		if (eq(acc[i].name, s) || eq(acc[i].mail, s) || eq(acc[i].mobile, s)) return i;
	return -1;
}

static Acct *add(int type, const char *name, const char *pw)
{
	Acct *a = &acc[nacc];
	char b[32];
	snprintf(a->uid, sizeof a->uid, "%d", 10000001 + nacc);
	snprintf(b, sizeof b, "guest%s", a->uid);
	put(&a->name, name ? name : b);
	put(&a->pw, pw);
	put(&a->regdev, device());
	stamp(a->reg, "%Y-%m-%d %H:%M:%S");
	newtoken(a);
	a->type = type;
	nacc++;
	return a;
}

static void outbox(const char *what, const char *addr, const char *value)
{
	const char *p = getenv("EGLSSDK_OUTBOX");
	FILE *f = fopen(p ? p : "target/eglssdk-outbox.txt", "a");
	fprintf(stderr, "[eglssdk] %s for %s: %s\n", what, addr, value);
	if (f) {
		fprintf(f, "[eglssdk] %s for %s: %s\n", what, addr, value);
		fclose(f);
	}
}

/* a fresh code for (key, kind): 'r' register, 'b' bind, 'p' password reset; sent to addr */
static void send(const char *key, int kind, const char *addr)
{
	int i;
	for (i = 0; i < ncode && !(eq(codes[i].key, key) && codes[i].kind == kind); i++);
	if (i == 256) i = 0;
	else if (i == ncode) ncode++;
	put(&codes[i].key, key);
	put(&codes[i].addr, addr);
	codes[i].kind = kind;
	snprintf(codes[i].code, 7, "%06u", (unsigned) rand() % 1000000);
	outbox("code", addr, codes[i].code);
}

/* the code sent for (key, kind) if it matches; used up then */
static Code *check(const char *key, int kind, const char *code)
{
	for (int i = 0; i < ncode; i++)
		if (*code && eq(codes[i].key, key) && codes[i].kind == kind && eq(codes[i].code, code)) {
			codes[i].code[0] = 0;
			return &codes[i];
		}
	return NULL;
}

static void login(int i)
{
	cur = i;
	put(&stok, acc[i].token);
	say(SUCCESS, "%s登录成功", acc[i].name);
}

static void serve(int t, char **a)
{
	static const char *rg[] = { "cn", "tw", "kr", "jp", "us" };
	static const char *land[] = { "China", "Taiwan", "Korea", "Japan", "the United States" };
	Acct *me = ME, *x;
	Code *k;
	char b[1024], tk[33], *p;
	int i, c;
	type = t;
	switch (t) {
	case POLICY:
		i = a[0][0] - '0';
		if (strlen(a[0]) != 1 || i < 0 || i > 4) { say(FAIL, "未知地区%s", a[0]); break; }
		snprintf(b, sizeof b, "Terms of service and privacy policy (%s): whoever plays in %s agrees to the "
			"game's terms of service and to its privacy policy for %s.", rg[i], land[i], land[i]);
		put(&url, b);
		say(SUCCESS, "%s地区的服务条款", rg[i]);
		break;
	case LOGIN:	/* account (name, mail or mobile), password or token */
		i = find(a[0]);
		if (i >= 0 && (eq(acc[i].pw, a[1]) || eq(acc[i].token, a[1]))) login(i);
		else if (strlen(a[1]) == 32 && strspn(a[1], "0123456789abcdef") == 32) say(LOGIN_FAIL, "登录已失效，请重新登录");
		else if (i < 0) say(FAIL, "账号%s不存在", a[0]);
		else say(AUTHENTICATION_FAIL, "密码错误");
		break;
	case LOGINQUICK:	/* the guest account of this device */
		for (i = 0; i < nacc && !(acc[i].type == QUICK && eq(acc[i].dev, device())); i++);
		if (i == nacc) put(&add(QUICK, NULL, NULL)->dev, device());
		login(i);
		break;
	case LOGINGOOGLE: case LOGINFACEBOOK:	/* their uid, their token */
		c = t == LOGINFACEBOOK;
		if (!*a[0]) { say(FAIL, "缺少用户ID"); break; }
		for (i = 0; i < nacc && !eq(acc[i].third[c], a[0]); i++);
		if (i == nacc) for (i = 0; i < nacc && !(!acc[i].third[c] && eq(acc[i].ttok[c], a[1])); i++);
		if (i == nacc) {
			snprintf(b, sizeof b, "%s_%s", c ? "facebook" : "google", a[0]);
			add(c ? FACEBOOK : GOOGLE, b, NULL);
		}
		put(&acc[i].third[c], a[0]);
		put(&acc[i].ttok[c], a[1]);
		login(i);
		break;
	case BINDGOOGLE: case BINDFACEBOOK:	/* their token ("...<their uid>" from the sign-in stand-ins), bound to the account logged in */
		c = t == BINDFACEBOOK;
		NEEDME;
		if (!*a[0]) { say(FAIL, "缺少令牌"); break; }
		p = strrchr(a[0], '.');
		for (i = 0; i < nacc && !eq(acc[i].ttok[c], a[0]) && !(p && eq(acc[i].third[c], p + 1)); i++);
		if (i < nacc || me->ttok[c]) { say(ACCOUNT_REPEAT, "该%s账号已被绑定", c ? "Facebook" : "Google"); break; }
		put(&me->ttok[c], a[0]);
		if (p) put(&me->third[c], p + 1);
		if (me->type == QUICK) me->type = c ? FACEBOOK : GOOGLE, put(&me->dev, NULL);
		say(SUCCESS, "已绑定%s", c ? "Facebook" : "Google");
		break;
	case SENDMAILREGISTER: case SENDMOBILEREGISTER:	/* address */
		if (!*a[0]) { say(FAIL, "缺少邮箱或手机号"); break; }
		if (find(a[0]) >= 0) { say(ACCOUNT_REPEAT, "%s已被使用", a[0]); break; }
		send(a[0], 'r', a[0]);
		say(SUCCESS, "验证码已发送至%s", a[0]);
		break;
	case SENDMAIL: case SENDMOBILE:	/* address to bind */
		NEEDME;
		i = find(a[0]);
		if (!*a[0]) { say(FAIL, "缺少邮箱或手机号"); break; }
		if (i >= 0 && i != cur) { say(ACCOUNT_REPEAT, "%s已被使用", a[0]); break; }
		send(a[0], 'b', a[0]);
		say(SUCCESS, "验证码已发送至%s", a[0]);
		break;
	case REGISTERMAIL: case REGISTERMOBILE: case REGISTERACCOUNT:	/* account, password, code */
		if (!*a[0] || !*a[1]) { say(FAIL, "账号和密码不能为空"); break; }
		if (find(a[0]) >= 0) { say(ACCOUNT_REPEAT, "%s已被使用", a[0]); break; }
		/* the e-mail register screen (AGPRegisterActivity) sends no code: its address is taken as given */
		if (t != REGISTERACCOUNT && (t != REGISTERMAIL || *a[2]) && !check(a[0], 'r', a[2])) { say(FAIL, "验证码错误"); break; }
		x = add(EGLS, a[0], a[1]);
		if (t == REGISTERMAIL) put(&x->mail, a[0]);
		if (t == REGISTERMOBILE) put(&x->mobile, a[0]);
		say(SUCCESS, "%s注册成功", a[0]);
		break;
	case BINDMAIL: case BINDMOBILE:	/* address, new password ("" keeps it), code */
		NEEDME;
		i = find(a[0]);
		if (i >= 0 && i != cur) { say(ACCOUNT_REPEAT, "%s已被使用", a[0]); break; }
		if (!check(a[0], 'b', a[2])) { say(FAIL, "验证码错误"); break; }
		put(t == BINDMAIL ? &me->mail : &me->mobile, a[0]);
		if (*a[1]) {
			put(&me->pw, a[1]);
			put(&me->dev, NULL);
			me->type = EGLS;
		}
		say(SUCCESS, "%s绑定成功", a[0]);
		break;
	case BINDLOGINQUICK:	/* the guest logged in becomes the account given */
		NEEDME;
		i = find(a[0]);
		if (me->type != QUICK || !*a[0] || !*a[1]) { say(FAIL, "仅游客账号可绑定，且账号和密码不能为空"); break; }
		if (i >= 0) { say(ACCOUNT_REPEAT, "%s已被使用", a[0]); break; }
		put(&me->name, a[0]);
		put(&me->pw, a[1]);
		put(&me->dev, NULL);
		me->type = EGLS;
		say(SUCCESS, "%s绑定成功", a[0]);
		break;
	case SENDRESET:	/* account, "mail" or "mobile" */
		i = find(a[0]);
		if (i < 0) { say(FAIL, "账号%s不存在", a[0]); break; }
		x = &acc[i];
		if (!(eq(a[1], "mobile") ? x->mobile : x->mail)) { say(FAIL, "%s未绑定%s", a[0], eq(a[1], "mobile") ? "手机号" : "邮箱"); break; }
		send(x->name, 'p', eq(a[1], "mobile") ? x->mobile : x->mail);
		say(SUCCESS, "验证码已发送至%s绑定的%s", a[0], eq(a[1], "mobile") ? "手机号" : "邮箱");
		break;
	case RESETPASSWORD:	/* account, code: a new password goes where the code went */
		i = find(a[0]);
		if (i < 0 || !(k = check(acc[i].name, 'p', a[1]))) { say(FAIL, "验证码错误"); break; }
		snprintf(tk, 7, "%06u", (unsigned) rand() % 1000000);
		put(&acc[i].pw, tk);
		newtoken(&acc[i]);
		outbox("new password", k->addr, tk);
		say(SUCCESS, "新密码已发送至%s", k->addr);
		break;
	case CHANGEPASSWORD:	/* old, new */
		NEEDME;
		if (!eq(me->pw, a[0])) { say(AUTHENTICATION_FAIL, "密码错误"); break; }
		if (!*a[1]) { say(FAIL, "新密码不能为空"); break; }
		put(&me->pw, a[1]);
		newtoken(me);
		put(&stok, me->token);
		say(SUCCESS, "密码已修改");
		break;
	case QUERYACCOUNT:
		NEEDME;
		say(SUCCESS, "账号%s", me->name);
		break;
	case QUERYPAY: {
		size_t n;
		FILE *f;
		NEEDME;
		free(payq);
		f = open_memstream(&payq, &n);
		for (i = 0; i < nord; i++)
			if (eq(ord[i].uid, me->uid)) fprintf(f, "%s%s,%s,%s,未支付", ftell(f) ? "\n" : "", ord[i].id, ord[i].time, ord[i].amount);
		fclose(f);
		say(SUCCESS, "%s的订单", me->name);
		break;
	}
	case GOOGLEPAY: case ONESTOREPAY: case MYCARDPAY: case GASHPAY: case ALIPAY: case ALIPAYWEB: {
		Order *o = &ord[nord];	/* account, productId, amount, cpOrderInfo, ... */
		put(&payres, "");
		NEEDME;
		if (!*a[1] || !*a[2]) { say(FAIL, "商品和金额不能为空"); break; }
		stamp(o->time, "%Y-%m-%d %H:%M:%S");
		stamp(b, "%Y%m%d%H%M%S");
		snprintf(b + 14, 8, "%04d", ++nord % 10000);
		put(&o->id, b);
		put(&o->uid, me->uid);
		put(&o->amount, a[2]);
		hex(tk, 32);
		if (t == MYCARDPAY) strcpy(b, tk);	/* auth code */
		else if (t == GASHPAY) snprintf(b, sizeof b, "%s|%s", o->id, tk);	/* coid|token */
		else if (t == ALIPAY) snprintf(b, sizeof b, "out_trade_no=%s&subject=%s&total_fee=%s", o->id, a[1], a[2]);
		else if (t == ALIPAYWEB) snprintf(b, sizeof b, "http://127.0.0.1/alipay?out_trade_no=%s", o->id);
		put(&payres, b);	/* Google: the developer payload, OneStore: the order id */
		say(SUCCESS, "订单%s", o->id);
		break;
	}
	case CARDPAY:	/* account, productId, amount, cpOrderInfo, card type, number, password */
		put(&payres, "");
		NEEDME;
		say(FAIL, "充值卡%s未通过验证，未扣款", a[5]);
		break;
	default:
		say(FAIL, "未知请求");
	}
}

static char *str(JNIEnv *e, jstring s)
{
	const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
	char *r = strdup(c ? c : "");
	if (c) (*e)->ReleaseStringUTFChars(e, s, c);
	return r;
}

static void req(JNIEnv *e, int t, int n, ...)
{
	va_list v;
	va_start(v, n);
	LOCK;
	if (qn < 64) {
		Req *r = &q[(qh + qn++) % 64];
		r->type = t;
		for (int i = 0; i < 7; i++) r->a[i] = str(e, i < n ? va_arg(v, jstring) : NULL);
	}
	UNLOCK;
	va_end(v);
}

/* the request type in a channel argument, -1 if it is neither of the two */
static int channel(JNIEnv *e, jstring s, int a, int b)
{
	char *c = str(e, s);
	int t = *c ? atoi(c) : -1;
	free(c);
	return t == a || t == b ? t : -1;
}

static jstring jstr(JNIEnv *e, const char *s) { return (*e)->NewStringUTF(e, s ? s : ""); }

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *r)
{
	srand(time(NULL) ^ getpid());
	return JNI_VERSION_1_6;
}

FN(jint, run)(JNIEnv *e, jclass c)
{
	int r = 0;
	LOCK;
	if (qn) {
		Req *x = &q[qh];
		qh = (qh + 1) % 64;
		qn--;
		if (inited) serve(x->type, x->a), r = 3;
		else type = x->type, say(FAIL, "无法连接：客户端未启动"), r = 2;
		for (int i = 0; i < 7; i++) free(x->a[i]);
	}
	UNLOCK;
	return r;
}

FN(void, init)(JNIEnv *e, jclass c) { LOCK; inited = 1; UNLOCK; }
FN(void, destroy)(JNIEnv *e, jclass c) { LOCK; inited = 0; cur = -1; UNLOCK; }

#define R0(n, t) FN(void, n)(JNIEnv *e, jclass c) { req(e, t, 0); }
#define R1(n, t) FN(void, n)(JNIEnv *e, jclass c, jstring a) { req(e, t, 1, a); }
#define R2(n, t) FN(void, n)(JNIEnv *e, jclass c, jstring a, jstring b) { req(e, t, 2, a, b); }
#define R3(n, t) FN(void, n)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { req(e, t, 3, a, b, d); }
#define R4(n, t) FN(void, n)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f) { req(e, t, 4, a, b, d, f); }
#define R6(n, t) FN(void, n)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) { req(e, t, 6, a, b, d, f, g, h); }
#define R7(n, t) FN(void, n)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h, jstring i) { req(e, t, 7, a, b, d, f, g, h, i); }
R4(aliPay, ALIPAY)
R4(aliPayWeb, ALIPAYWEB)
R2(bindLoginQuick, BINDLOGINQUICK)
R3(bindMail, BINDMAIL)
R3(bindMobile, BINDMOBILE)
R7(cardPay, CARDPAY)
R2(changePassword, CHANGEPASSWORD)
R6(gashPay, GASHPAY)
R4(googlePay, GOOGLEPAY)
R4(oneStorePay, ONESTOREPAY)
R2(login, LOGIN)
R0(loginQuick, LOGINQUICK)
R7(myCardPay, MYCARDPAY)
R0(queryAccount, QUERYACCOUNT)
R0(queryPay, QUERYPAY)
R2(registerAccount, REGISTERACCOUNT)
R3(registerMail, REGISTERMAIL)
R3(registerMobile, REGISTERMOBILE)
R1(requestPolicy, POLICY)
R2(resetPasswordMail, RESETPASSWORD)
R1(sendMailAuthCode, SENDMAIL)
R1(sendMailRegisterAuthCode, SENDMAILREGISTER)
R1(sendMobileAuthCode, SENDMOBILE)
R1(sendMobileRegisterAuthCode, SENDMOBILEREGISTER)
R2(sendPasswordResetAuthCode, SENDRESET)
FN(void, bindThird)(JNIEnv *e, jclass c, jstring ch, jstring token) { req(e, channel(e, ch, BINDGOOGLE, BINDFACEBOOK), 1, token); }
FN(void, loginThird)(JNIEnv *e, jclass c, jstring ch, jstring uid, jstring token) { req(e, channel(e, ch, LOGINGOOGLE, LOGINFACEBOOK), 2, uid, token); }

#define GET(n, x) FN(jstring, n)(JNIEnv *e, jclass c) { LOCK; jstring r = jstr(e, x); UNLOCK; return r; }
#define BOUND(f) (ME && ME->f ? ME->f : "null")
GET(getAccountDeviceId, ME ? ME->regdev : "")
GET(getAccountMail, BOUND(mail))
GET(getAccountMobile, BOUND(mobile))
GET(getAccountRegisterTime, ME ? ME->reg : "")
GET(getLoginGameName, set[GAME] ? set[GAME] : set[APPID])
GET(getLoginPassportAccount, ME ? ME->name : "")
GET(getLoginPassportAccountId, ME ? ME->uid : "")
GET(getLoginToken, ME ? ME->token : "")
GET(getPassportMessage, msg)
GET(getPassportUrl, url)
GET(getQueryPayResult, payq)
GET(getPayResult, payres)
FN(jint, getPassportLoginType)(JNIEnv *e, jclass c) { LOCK; int r = cur < 0 ? -1 : acc[cur].type; UNLOCK; return r; }
FN(jint, getPassportRequestType)(JNIEnv *e, jclass c) { LOCK; int r = type; UNLOCK; return r; }
FN(jint, getPassportResponse)(JNIEnv *e, jclass c) { LOCK; int r = resp; UNLOCK; return r; }
FN(jboolean, isLogin)(JNIEnv *e, jclass c) { LOCK; int r = cur >= 0; UNLOCK; return r; }

/* settings: stored; the udid (else the mac address) names the device */
#define SET(n, i) FN(void, n)(JNIEnv *e, jclass c, jstring s) { char *v = str(e, s); LOCK; free(set[i]); set[i] = v; UNLOCK; }
SET(setAdid, ADID)
SET(setAppId, APPID)
SET(setChannel, CHANNEL)
SET(setGame, GAME)
SET(setLevel, LEVEL)
SET(setLocale, LOCALE)
SET(setMacAddress, MAC)
SET(setPackageName, PACKAGE)
SET(setPassportUrl, PASSPORTURL)
SET(setPayAppId, PAYAPPID)
SET(setPayExtra, PAYEXTRA)
SET(setPlatformDevice, DEVICE)
SET(setPlatformVersion, PLATFORMVERSION)
SET(setRoleId, ROLEID)
SET(setSdkVersion, SDKVERSION)
SET(setSubgame, SUBGAME)
SET(setUdid, UDID)
SET(setUid, UID)
SET(setVersion, VERSION)
SET(setVipLevel, VIPLEVEL)
SET(setWifi, WIFI)
FN(void, setShowLog)(JNIEnv *e, jclass c, jstring s, jstring level) { char *v = str(e, s); LOCK; free(set[SHOWLOG]); set[SHOWLOG] = v; UNLOCK; }
