// JNI half of the thin Java wrapper in pl.com.tellevio.physics.box2d, over Box2D 2.4.
// Every Java object keeps the address of its Box2D counterpart; the natives cast it back.
#include <jni.h>
#include <box2d/box2d.h>
#include <algorithm>
#include <vector>

#define B2(cls, name) Java_pl_com_tellevio_physics_box2d_##cls##_##name

template <typename T>
static inline T* ptr(jlong addr) {
    return reinterpret_cast<T*>(addr);
}

static inline jlong addr(const void* p) {
    return reinterpret_cast<jlong>(p);
}

static std::vector<b2Vec2> points(JNIEnv* env, jfloatArray xs, jfloatArray ys) {
    jsize n = env->GetArrayLength(xs);
    std::vector<b2Vec2> v(n);
    jfloat* x = env->GetFloatArrayElements(xs, nullptr);
    jfloat* y = env->GetFloatArrayElements(ys, nullptr);
    for (jsize i = 0; i < n; i++) v[i].Set(x[i], y[i]);
    env->ReleaseFloatArrayElements(xs, x, JNI_ABORT);
    env->ReleaseFloatArrayElements(ys, y, JNI_ABORT);
    return v;
}

static void put(JNIEnv* env, jfloatArray out, const b2Vec2& v) {
    jfloat tmp[2] = {v.x, v.y};
    env->SetFloatArrayRegion(out, 0, 2, tmp);
}

extern "C" {

// ---- World

JNIEXPORT jlong JNICALL B2(World, jniNewWorld)(JNIEnv*, jobject, jfloat gx, jfloat gy) {
    return addr(new b2World(b2Vec2(gx, gy)));
}

JNIEXPORT jlong JNICALL B2(World, jniCreateBody)(JNIEnv*, jobject, jlong world, jint type, jfloat px, jfloat py,
        jfloat angle, jfloat vx, jfloat vy, jfloat angularVelocity, jfloat linearDamping, jfloat angularDamping,
        jboolean allowSleep, jboolean awake, jboolean fixedRotation, jboolean bullet, jboolean active,
        jfloat gravityScale) {
    b2BodyDef def;
    def.type = static_cast<b2BodyType>(type);
    def.position.Set(px, py);
    def.angle = angle;
    def.linearVelocity.Set(vx, vy);
    def.angularVelocity = angularVelocity;
    def.linearDamping = linearDamping;
    def.angularDamping = angularDamping;
    def.allowSleep = allowSleep;
    def.awake = awake;
    def.fixedRotation = fixedRotation;
    def.bullet = bullet;
    def.enabled = active;
    def.gravityScale = gravityScale;
    return addr(ptr<b2World>(world)->CreateBody(&def));
}

JNIEXPORT void JNICALL B2(World, jniDestroyBody)(JNIEnv*, jobject, jlong world, jlong body) {
    ptr<b2World>(world)->DestroyBody(ptr<b2Body>(body));
}

JNIEXPORT void JNICALL B2(World, jniStep)(JNIEnv*, jobject, jlong world, jfloat timeStep, jint velocityIterations,
        jint positionIterations) {
    ptr<b2World>(world)->Step(timeStep, velocityIterations, positionIterations);
}

JNIEXPORT void JNICALL B2(World, jniDispose)(JNIEnv*, jobject, jlong world) {
    delete ptr<b2World>(world);
}

// ---- Body

// Box2D 2.4's chains collide on one side only, while ChainShape promises two-sided walls: a chain
// fixture gets a hidden twin made from the reversed chain, kept in the fixture's user data.
JNIEXPORT jlong JNICALL B2(Body, jniCreateFixture)(JNIEnv*, jobject, jlong body, jlong shape, jfloat density,
        jfloat restitution) {
    b2Body* b = ptr<b2Body>(body);
    b2FixtureDef def;
    def.shape = ptr<b2Shape>(shape);
    def.density = density;
    def.restitution = restitution;
    b2Fixture* fixture = b->CreateFixture(&def);
    if (def.shape->GetType() == b2Shape::e_chain) {
        const b2ChainShape* chain = static_cast<const b2ChainShape*>(def.shape);
        int n = chain->m_count;
        bool loop = n > 1 && chain->m_vertices[0] == chain->m_vertices[n - 1];
        if (loop) n--;
        std::vector<b2Vec2> rev(chain->m_vertices, chain->m_vertices + n);
        std::reverse(rev.begin(), rev.end());
        b2ChainShape twin;
        if (loop) {
            twin.CreateLoop(rev.data(), n);
        } else {
            twin.CreateChain(rev.data(), n, chain->m_nextVertex, chain->m_prevVertex);
        }
        def.shape = &twin;
        fixture->GetUserData().pointer = reinterpret_cast<uintptr_t>(b->CreateFixture(&def));
    }
    return addr(fixture);
}

JNIEXPORT void JNICALL B2(Body, jniDestroyFixture)(JNIEnv*, jobject, jlong body, jlong fixture) {
    b2Body* b = ptr<b2Body>(body);
    b2Fixture* f = ptr<b2Fixture>(fixture);
    b2Fixture* twin = reinterpret_cast<b2Fixture*>(f->GetUserData().pointer);
    if (twin != nullptr) b->DestroyFixture(twin);
    b->DestroyFixture(f);
}

JNIEXPORT void JNICALL B2(Body, jniApplyForce)(JNIEnv*, jobject, jlong body, jfloat fx, jfloat fy, jfloat px,
        jfloat py) {
    ptr<b2Body>(body)->ApplyForce(b2Vec2(fx, fy), b2Vec2(px, py), true);
}

JNIEXPORT void JNICALL B2(Body, jniSetTransform)(JNIEnv*, jobject, jlong body, jfloat x, jfloat y, jfloat angle) {
    ptr<b2Body>(body)->SetTransform(b2Vec2(x, y), angle);
}

JNIEXPORT void JNICALL B2(Body, jniSetLinearVelocity)(JNIEnv*, jobject, jlong body, jfloat x, jfloat y) {
    ptr<b2Body>(body)->SetLinearVelocity(b2Vec2(x, y));
}

JNIEXPORT void JNICALL B2(Body, jniSetAngularVelocity)(JNIEnv*, jobject, jlong body, jfloat omega) {
    ptr<b2Body>(body)->SetAngularVelocity(omega);
}

JNIEXPORT jfloat JNICALL B2(Body, jniGetAngle)(JNIEnv*, jobject, jlong body) {
    return ptr<b2Body>(body)->GetAngle();
}

JNIEXPORT void JNICALL B2(Body, jniGetPosition)(JNIEnv* env, jobject, jlong body, jfloatArray out) {
    put(env, out, ptr<b2Body>(body)->GetPosition());
}

JNIEXPORT void JNICALL B2(Body, jniGetLinearVelocity)(JNIEnv* env, jobject, jlong body, jfloatArray out) {
    put(env, out, ptr<b2Body>(body)->GetLinearVelocity());
}

JNIEXPORT jfloat JNICALL B2(Body, jniGetAngularVelocity)(JNIEnv*, jobject, jlong body) {
    return ptr<b2Body>(body)->GetAngularVelocity();
}

JNIEXPORT void JNICALL B2(Body, jniGetWorldPoint)(JNIEnv* env, jobject, jlong body, jfloat x, jfloat y,
        jfloatArray out) {
    put(env, out, ptr<b2Body>(body)->GetWorldPoint(b2Vec2(x, y)));
}

JNIEXPORT void JNICALL B2(Body, jniGetLocalPoint)(JNIEnv* env, jobject, jlong body, jfloat x, jfloat y,
        jfloatArray out) {
    put(env, out, ptr<b2Body>(body)->GetLocalPoint(b2Vec2(x, y)));
}

JNIEXPORT void JNICALL B2(Body, jniGetLinearVelocityFromLocalPoint)(JNIEnv* env, jobject, jlong body, jfloat x,
        jfloat y, jfloatArray out) {
    put(env, out, ptr<b2Body>(body)->GetLinearVelocityFromLocalPoint(b2Vec2(x, y)));
}

// ---- Fixture

JNIEXPORT jint JNICALL B2(Fixture, jniGetType)(JNIEnv*, jobject, jlong fixture) {
    return ptr<b2Fixture>(fixture)->GetType();
}

JNIEXPORT jlong JNICALL B2(Fixture, jniGetShape)(JNIEnv*, jobject, jlong fixture) {
    return addr(ptr<b2Fixture>(fixture)->GetShape());
}

// ---- Shape

JNIEXPORT void JNICALL B2(Shape, jniSetRadius)(JNIEnv*, jobject, jlong shape, jfloat radius) {
    ptr<b2Shape>(shape)->m_radius = radius;
}

JNIEXPORT jfloat JNICALL B2(Shape, jniGetRadius)(JNIEnv*, jobject, jlong shape) {
    return ptr<b2Shape>(shape)->m_radius;
}

JNIEXPORT jint JNICALL B2(Shape, jniGetType)(JNIEnv*, jclass, jlong shape) {
    return ptr<b2Shape>(shape)->GetType();
}

JNIEXPORT void JNICALL B2(Shape, jniDispose)(JNIEnv*, jobject, jlong shape) {
    delete ptr<b2Shape>(shape);
}

// ---- PolygonShape

JNIEXPORT jlong JNICALL B2(PolygonShape, jniNewPolygonShape)(JNIEnv*, jobject) {
    return addr(new b2PolygonShape());
}

JNIEXPORT void JNICALL B2(PolygonShape, jniSetAsBox__JFF)(JNIEnv*, jobject, jlong shape, jfloat hx, jfloat hy) {
    ptr<b2PolygonShape>(shape)->SetAsBox(hx, hy);
}

JNIEXPORT void JNICALL B2(PolygonShape, jniSetAsBox__JFFFFF)(JNIEnv*, jobject, jlong shape, jfloat hx, jfloat hy,
        jfloat cx, jfloat cy, jfloat angle) {
    ptr<b2PolygonShape>(shape)->SetAsBox(hx, hy, b2Vec2(cx, cy), angle);
}

JNIEXPORT jint JNICALL B2(PolygonShape, jniGetVertexCount)(JNIEnv*, jobject, jlong shape) {
    return ptr<b2PolygonShape>(shape)->m_count;
}

JNIEXPORT jint JNICALL B2(PolygonShape, jniGetVertex)(JNIEnv* env, jobject, jlong shape, jint index,
        jfloatArray out) {
    put(env, out, ptr<b2PolygonShape>(shape)->m_vertices[index]);
    return 0;
}

// ---- ChainShape

JNIEXPORT jlong JNICALL B2(ChainShape, jniNewChainShape)(JNIEnv*, jobject) {
    return addr(new b2ChainShape());
}

JNIEXPORT void JNICALL B2(ChainShape, jniCreateLoop)(JNIEnv* env, jobject, jlong shape, jfloatArray xs,
        jfloatArray ys) {
    std::vector<b2Vec2> v = points(env, xs, ys);
    ptr<b2ChainShape>(shape)->CreateLoop(v.data(), (int) v.size());
}

// Box2D 2.4 wants ghost vertices before the first and after the last: the ends are extended
// straight on.
JNIEXPORT void JNICALL B2(ChainShape, jniCreateChain)(JNIEnv* env, jobject, jlong shape, jfloatArray xs,
        jfloatArray ys) {
    std::vector<b2Vec2> v = points(env, xs, ys);
    size_t n = v.size();
    ptr<b2ChainShape>(shape)->CreateChain(v.data(), (int) n, 2.0f * v[0] - v[1], 2.0f * v[n - 1] - v[n - 2]);
}

JNIEXPORT jint JNICALL B2(ChainShape, jniGetVertexCount)(JNIEnv*, jobject, jlong shape) {
    return ptr<b2ChainShape>(shape)->m_count;
}

JNIEXPORT jint JNICALL B2(ChainShape, jniGetVertex)(JNIEnv* env, jobject, jlong shape, jint index,
        jfloatArray out) {
    put(env, out, ptr<b2ChainShape>(shape)->m_vertices[index]);
    return 0;
}

}
