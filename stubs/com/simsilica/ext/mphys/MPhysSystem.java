/*
 * Stand-in: the game system that runs the physics engine. Register it under MPhysSystem.class.
 */
package com.simsilica.ext.mphys;

import com.google.common.base.Function;
import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.List;

public class MPhysSystem<S> extends AbstractGameSystem {

    private final PhysicsSpace<EntityId,S> space = new PhysicsSpace<>();
    private final BodyFactory bodyFactory = new BodyFactory();

    public PhysicsSpace<EntityId,S> getPhysicsSpace() {
        return space;
    }

    public BodyFactory getBodyFactory() {
        return bodyFactory;
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void terminate() {
    }

    @Override
    public void update( SimTime time ) {
        // This only moves each body by its own velocity, whereas the real system also resolves
        // collisions between bodies.
        for( RigidBody<EntityId,S> body : space.getBinIndex().getBodies() ) {
            body.update(time.getTime(), time.getTpf());
        }
    }

    public class BodyFactory {
        private final List<Function<RigidBody<EntityId,S>, Void>> initializers = new ArrayList<>();

        public void addDynamicInitializer( Function<RigidBody<EntityId,S>, Void> initializer ) {
            initializers.add(initializer);
        }

        public void removeDynamicInitializer( Function<RigidBody<EntityId,S>, Void> initializer ) {
            initializers.remove(initializer);
        }

        public RigidBody<EntityId,S> createBody( EntityId id, Vec3d position ) {
            RigidBody<EntityId,S> body = new RigidBody<>(id, position);
            space.getBinIndex().add(body);
            for( Function<RigidBody<EntityId,S>, Void> initializer : initializers ) {
                initializer.apply(body);
            }
            return body;
        }
    }
}
