/*
 * Stand-in: the physics engine's space, holding its bodies in a bin index.
 */
package com.simsilica.mphys;

import com.simsilica.mathd.Vec3d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhysicsSpace<K,S> {

    private final BinIndex binIndex = new BinIndex();

    public BinIndex getBinIndex() {
        return binIndex;
    }

    public class BinIndex {
        private final Map<K, RigidBody<K,S>> bodies = new LinkedHashMap<>();

        public void add( RigidBody<K,S> body ) {
            bodies.put(body.id, body);
        }

        public RigidBody<K,S> getRigidBody( K id ) {
            return bodies.get(id);
        }

        public Collection<RigidBody<K,S>> getBodies() {
            return bodies.values();
        }

        public void activate( RigidBody<K,S> body ) {
            body.wakeUp();
        }

        /** The bodies within radius of the center. */
        public List<RigidBody<K,S>> query( Vec3d center, double radius ) {
            List<RigidBody<K,S>> result = new ArrayList<>();
            for( RigidBody<K,S> body : bodies.values() ) {
                if( body.position.distanceSq(center) <= radius * radius ) {
                    result.add(body);
                }
            }
            return result;
        }
    }
}
