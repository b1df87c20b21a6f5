// The game's native logic beside the Box2D wrapper: the top-down car model (RlocCarPhysicsHelper),
// gun ray casts (RlocRayCastHelper) and collision records (RlocCollisionHelper).
//
// Frame (screen y points down), body angle a: forward f = (sin a, -cos a), right r = (cos a, sin a).
// A positive steer angle d turns right; the front wheels point along a + d.
#include <jni.h>
#include <box2d/box2d.h>
#include <algorithm>
#include <cmath>
#include <vector>

#define RLOC(cls, name) Java_pl_com_tellevio_rloc_##cls##_##name

namespace {

const float kFrameTime = 0.03f;     // one game frame, the world step it is followed by
const float kRayRange = 60.0f;      // the guns' reach, 600 model units
const float kReverseSpeed = 8.0f;   // reversing is held below this speed
const float kPi = 3.14159265f;

b2Vec2 forward(float a) { return b2Vec2(std::sin(a), -std::cos(a)); }
b2Vec2 right(float a) { return b2Vec2(std::cos(a), std::sin(a)); }

float wrap(float a) {
    while (a > kPi) a -= 2 * kPi;
    while (a < -kPi) a += 2 * kPi;
    return a;
}

b2Vec2 clampLength(const b2Vec2& v, float max, bool* clamped) {
    float len = v.Length();
    *clamped = len > max;
    return *clamped ? (max / len) * v : v;
}

struct CarOutput {
    b2Vec2 frontForce, rearForce, frontAxle, rearAxle;
    b2Vec2 wheels[4], rays[2];
    bool frontSlide, rearSlide;
    b2Vec2 drive, frontLateral, rearLateral, rearVelocity, frontVelocity;
};

// What the pedals ask for this frame.
enum Pedal { kCoast, kThrottle, kBrakeOrReverse };

struct CarPhysics {
    float maxSteerDelta, steerDeltaTilt, steerDeltaRev;
    float maxRearGrip, maxFrontGrip;
    float frontAxleL, rearAxleL, wheelSpan;
    float accFactor, gearFactor, topSpeedFactor, breakFactor;

    // Steering moves toward the pressed side, or back toward 0 with no key.
    float steerKeys(float d, bool left, bool right) const {
        if (left && !right) return std::max(d - steerDeltaTilt, -maxSteerDelta);
        if (right && !left) return std::min(d + steerDeltaTilt, maxSteerDelta);
        return centre(d);
    }

    float centre(float d) const {
        if (d > 0) return std::max(d - steerDeltaRev, 0.0f);
        return std::min(d + steerDeltaRev, 0.0f);
    }

    // Drive force along the front wheels: full accFactor at low speed, constant power
    // accFactor * gearFactor above gearFactor m/s, never below topSpeedFactor. With the body's
    // linear damping the top speed is about topSpeedFactor / (0.2 m).
    float driveForce(float speed) const {
        float f = speed > gearFactor ? accFactor * gearFactor / speed : accFactor;
        return std::max(f, topSpeedFactor);
    }

    void compute(b2Body* b, Pedal pedal, bool allBreak, float d, float dt, CarOutput* out) const {
        float a = b->GetAngle();
        float m = b->GetMass();
        b2Vec2 p = b->GetPosition();
        b2Vec2 v = b->GetLinearVelocity();
        b2Vec2 f = forward(a), r = right(a);
        b2Vec2 wheelDir = forward(a + d);
        float speed = b2Dot(v, f);

        out->frontAxle = p + frontAxleL * f;
        out->rearAxle = p - rearAxleL * f;
        out->frontVelocity = b->GetLinearVelocityFromWorldPoint(out->frontAxle);
        out->rearVelocity = b->GetLinearVelocityFromWorldPoint(out->rearAxle);

        // Each axle carries half the car: the lateral force that would stop its sideways slip
        // in one frame, limited by that axle's grip. Hitting the limit is a slide.
        b2Vec2 frontNormal = right(a + d);
        out->frontLateral = clampLength(-(b2Dot(out->frontVelocity, frontNormal) * 0.5f * m / dt) * frontNormal,
                maxFrontGrip, &out->frontSlide);
        out->rearLateral = clampLength(-(b2Dot(out->rearVelocity, r) * 0.5f * m / dt) * r,
                maxRearGrip, &out->rearSlide);

        out->drive.SetZero();
        b2Vec2 brake(0, 0);
        if (allBreak) {
            // Brakes against the motion, never past standstill.
            float v0 = v.Length();
            if (v0 > 0) brake = -(std::min(breakFactor, m * v0 / dt) / v0) * v;
        } else if (pedal == kThrottle) {
            out->drive = driveForce(std::max(speed, 0.0f)) * wheelDir;
        } else if (pedal == kBrakeOrReverse) {
            if (speed > 0.5f) {
                brake = -std::min(accFactor + breakFactor, m * speed / dt) * f;
            } else if (-speed < kReverseSpeed) {
                out->drive = -0.5f * accFactor * wheelDir;
            }
        }

        out->frontForce = out->drive + out->frontLateral + 0.5f * brake;
        out->rearForce = out->rearLateral + 0.5f * brake;
        out->wheels[0] = out->frontAxle - wheelSpan * r;
        out->wheels[1] = out->frontAxle + wheelSpan * r;
        out->wheels[2] = out->rearAxle - wheelSpan * r;
        out->wheels[3] = out->rearAxle + wheelSpan * r;
        out->rays[0] = out->wheels[0] + kRayRange * f;
        out->rays[1] = out->wheels[1] + kRayRange * f;
    }

    void apply(b2Body* b, const CarOutput& out) const {
        b->ApplyForce(out.rearForce, out.rearAxle, true);
        b->ApplyForce(out.frontForce, out.frontAxle, true);
    }
};

Pedal keyPedal(bool up, bool down) {
    if (down) return kBrakeOrReverse;
    return up ? kThrottle : kCoast;
}

void writeOutput(JNIEnv* env, const CarOutput& o, jfloatArray forces, jfloatArray axles, jfloatArray wheels,
        jfloatArray rays, jintArray slides, jfloatArray debug) {
    jfloat f[4] = {o.frontForce.x, o.frontForce.y, o.rearForce.x, o.rearForce.y};
    jfloat ax[4] = {o.frontAxle.x, o.frontAxle.y, o.rearAxle.x, o.rearAxle.y};
    jfloat w[8], ry[4];
    for (int i = 0; i < 4; i++) {
        w[2 * i] = o.wheels[i].x;
        w[2 * i + 1] = o.wheels[i].y;
    }
    for (int i = 0; i < 2; i++) {
        ry[2 * i] = o.rays[i].x;
        ry[2 * i + 1] = o.rays[i].y;
    }
    jint s[2] = {o.frontSlide, o.rearSlide};
    const b2Vec2* dv[5] = {&o.drive, &o.frontLateral, &o.rearLateral, &o.rearVelocity, &o.frontVelocity};
    jfloat dbg[10];
    for (int i = 0; i < 5; i++) {
        dbg[2 * i] = dv[i]->x;
        dbg[2 * i + 1] = dv[i]->y;
    }
    env->SetFloatArrayRegion(forces, 0, 4, f);
    env->SetFloatArrayRegion(axles, 0, 4, ax);
    env->SetFloatArrayRegion(wheels, 0, 8, w);
    env->SetFloatArrayRegion(rays, 0, 4, ry);
    env->SetIntArrayRegion(slides, 0, 2, s);
    env->SetFloatArrayRegion(debug, 0, 10, dbg);
}

// Closest fixture along the ray; fixtures whose shape holds the start point are not hit.
struct ClosestHit : public b2RayCastCallback {
    b2Body* body = nullptr;
    b2Vec2 point;

    float ReportFixture(b2Fixture* fixture, const b2Vec2& p, const b2Vec2&, float fraction) override {
        body = fixture->GetBody();
        point = p;
        return fraction;
    }
};

const int kMaxRecords = 12;

struct CollisionRecord {
    b2Body* a;
    b2Body* b;
    float impulse;
    b2Vec2 point;
};

// Records each solved contact's bodies, summed normal impulse and contact point until read.
struct CollisionRecorder : public b2ContactListener {
    std::vector<CollisionRecord> records;

    void PostSolve(b2Contact* contact, const b2ContactImpulse* impulse) override {
        if (records.size() >= (size_t) kMaxRecords) return;
        b2WorldManifold wm;
        contact->GetWorldManifold(&wm);
        int n = contact->GetManifold()->pointCount;
        if (n == 0) return;
        CollisionRecord rec;
        rec.a = contact->GetFixtureA()->GetBody();
        rec.b = contact->GetFixtureB()->GetBody();
        rec.impulse = 0;
        rec.point.SetZero();
        for (int i = 0; i < n; i++) {
            rec.impulse += impulse->normalImpulses[i];
            rec.point += (1.0f / n) * wm.points[i];
        }
        records.push_back(rec);
    }
};

}  // namespace

extern "C" {

// ---- RlocCarPhysicsHelper

JNIEXPORT jlong JNICALL RLOC(RlocCarPhysicsHelper, jniNewRlocCarPhysicsHelper)(JNIEnv*, jobject,
        jboolean frontWheelDrive, jfloat maxSteerDelta, jfloat steerDeltaTilt, jfloat steerDeltaRev,
        jfloat maxRearTireGrip, jfloat maxFrontTireGrip, jfloat frontAxleL, jfloat rearAxleL, jfloat carWheelSpan,
        jfloat accFactor, jfloat gearFactor, jfloat topSpeedFactor, jfloat breakFactor) {
    return reinterpret_cast<jlong>(new CarPhysics{maxSteerDelta, steerDeltaTilt, steerDeltaRev, maxRearTireGrip,
            maxFrontTireGrip, frontAxleL, rearAxleL, carWheelSpan, accFactor, gearFactor, topSpeedFactor,
            breakFactor});
}

JNIEXPORT jfloat JNICALL RLOC(RlocCarPhysicsHelper, jniCalculateB2CarForces)(JNIEnv* env, jobject, jlong helper,
        jlong body, jboolean up, jboolean down, jboolean left, jboolean right, jboolean allBreak, jfloat steerDir,
        jfloatArray forces, jfloatArray axles, jfloatArray wheels, jfloatArray rays, jintArray slides,
        jfloatArray debug) {
    const CarPhysics* car = reinterpret_cast<CarPhysics*>(helper);
    float d = car->steerKeys(steerDir, left, right);
    CarOutput out;
    car->compute(reinterpret_cast<b2Body*>(body), keyPedal(up, down), allBreak, d, kFrameTime, &out);
    writeOutput(env, out, forces, axles, wheels, rays, slides, debug);
    return d;
}

// The pad gives an absolute heading in the body's angle frame. Pointing within 0.6 pi of the
// car's heading drives toward it, steering by the difference; pointing further back brakes and
// reverses. No finger on the pad coasts with the wheel centring.
JNIEXPORT jfloat JNICALL RLOC(RlocCarPhysicsHelper, jniCalculateB2CarForcesWithPad)(JNIEnv* env, jobject,
        jlong helper, jlong body, jfloat requestedDir, jboolean noSteer, jboolean allBreak, jfloat steerDir,
        jfloatArray forces, jfloatArray axles, jfloatArray wheels, jfloatArray rays, jintArray slides,
        jfloatArray debug) {
    const CarPhysics* car = reinterpret_cast<CarPhysics*>(helper);
    b2Body* b = reinterpret_cast<b2Body*>(body);
    float d = car->centre(steerDir);
    Pedal pedal = kCoast;
    if (!noSteer) {
        float diff = wrap(requestedDir - b->GetAngle());
        pedal = std::fabs(diff) > 0.6f * kPi ? kBrakeOrReverse : kThrottle;
        float target = pedal == kThrottle ? std::max(-car->maxSteerDelta, std::min(diff, car->maxSteerDelta)) : 0;
        d = target > steerDir ? std::min(steerDir + car->steerDeltaTilt, target)
                              : std::max(steerDir - car->steerDeltaTilt, target);
    }
    CarOutput out;
    car->compute(b, pedal, allBreak, d, kFrameTime, &out);
    writeOutput(env, out, forces, axles, wheels, rays, slides, debug);
    return d;
}

// Drives the body with the keys for cycles x b2intervals world steps of cycleTimeSpan / b2intervals,
// leaving it where it ends; returns the steer angle it ends with.
JNIEXPORT jfloat JNICALL RLOC(RlocCarPhysicsHelper, jniCalculateB2CarPositionAfter)(JNIEnv*, jobject,
        jlong helper, jlong body, jlong world, jint cycles, jfloat cycleTimeSpan, jboolean up, jboolean down,
        jboolean left, jboolean right, jfloat initialSteerDir, jint b2intervals, jint) {
    const CarPhysics* car = reinterpret_cast<CarPhysics*>(helper);
    b2Body* b = reinterpret_cast<b2Body*>(body);
    b2World* w = reinterpret_cast<b2World*>(world);
    int substeps = std::max(1, (int) b2intervals);
    float dt = cycleTimeSpan / substeps;
    float d = initialSteerDir;
    CarOutput out;
    for (int i = 0; i < cycles; i++) {
        for (int j = 0; j < substeps; j++) {
            d = car->steerKeys(d, left, right);
            car->compute(b, keyPedal(up, down), false, d, dt, &out);
            car->apply(b, out);
            w->Step(dt, 8, 3);
        }
    }
    return d;
}

JNIEXPORT void JNICALL RLOC(RlocCarPhysicsHelper, jniDispose)(JNIEnv*, jobject, jlong helper) {
    delete reinterpret_cast<CarPhysics*>(helper);
}

// ---- RlocRayCastHelper

JNIEXPORT jlong JNICALL RLOC(RlocRayCastHelper, jniNewRlocRayCastHelper)(JNIEnv*, jobject, jlong world) {
    return world;
}

// Returns the closest body hit between the two points (0 for none) and writes the hit point, or
// the ray's end when nothing is hit, to collPoint.
JNIEXPORT jlong JNICALL RLOC(RlocRayCastHelper, jniRayCast)(JNIEnv* env, jobject, jlong helper, jfloat s1x,
        jfloat s1y, jfloat s2x, jfloat s2y, jfloatArray collPoint) {
    ClosestHit hit;
    b2Vec2 p1(s1x, s1y), p2(s2x, s2y);
    hit.point = p2;
    if (b2DistanceSquared(p1, p2) > 0) reinterpret_cast<b2World*>(helper)->RayCast(&hit, p1, p2);
    jfloat out[2] = {hit.point.x, hit.point.y};
    env->SetFloatArrayRegion(collPoint, 0, 2, out);
    return reinterpret_cast<jlong>(hit.body);
}

// The helper is only the world's address, which the world's own dispose frees.
JNIEXPORT void JNICALL RLOC(RlocRayCastHelper, jniDispose)(JNIEnv*, jobject, jlong) {
}

// ---- RlocCollisionHelper

JNIEXPORT jlong JNICALL RLOC(RlocCollisionHelper, jniNewRlocCollisionHelper)(JNIEnv*, jobject, jlong world) {
    CollisionRecorder* recorder = new CollisionRecorder();
    reinterpret_cast<b2World*>(world)->SetContactListener(recorder);
    return reinterpret_cast<jlong>(recorder);
}

// Record i: bodies [2i], [2i+1], impulse [i], point [2i], [2i+1]. The records are cleared once read.
JNIEXPORT jint JNICALL RLOC(RlocCollisionHelper, jniGetCollisionRecords)(JNIEnv* env, jobject, jlong helper,
        jlongArray bodyAddrs, jfloatArray impulses, jfloatArray points) {
    CollisionRecorder* recorder = reinterpret_cast<CollisionRecorder*>(helper);
    jint n = (jint) recorder->records.size();
    jlong bodies[2 * kMaxRecords];
    jfloat imp[kMaxRecords], pts[2 * kMaxRecords];
    for (jint i = 0; i < n; i++) {
        const CollisionRecord& rec = recorder->records[i];
        bodies[2 * i] = reinterpret_cast<jlong>(rec.a);
        bodies[2 * i + 1] = reinterpret_cast<jlong>(rec.b);
        imp[i] = rec.impulse;
        pts[2 * i] = rec.point.x;
        pts[2 * i + 1] = rec.point.y;
    }
    if (n > 0) {
        env->SetLongArrayRegion(bodyAddrs, 0, 2 * n, bodies);
        env->SetFloatArrayRegion(impulses, 0, n, imp);
        env->SetFloatArrayRegion(points, 0, 2 * n, pts);
    }
    recorder->records.clear();
    return n;
}

// The world is disposed first (RlocEngine.endGame), so this must not touch it.
JNIEXPORT void JNICALL RLOC(RlocCollisionHelper, jniDispose)(JNIEnv*, jobject, jlong helper) {
    delete reinterpret_cast<CollisionRecorder*>(helper);
}

}
