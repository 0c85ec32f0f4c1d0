/*
 * Lets tests run mixin handlers. apply reads the mixin's class bytes with ASM, renames the class
 * and makes the target its superclass. It then replaces the constructors with one that forwards to
 * a target constructor and defines the result in the mixin's package and loader. create caches and
 * instantiates these copies, call, set and get reach their declared members by reflection, and
 * isMixin reads @Mixin from a class file.
 */
package cyou.rimuru.tanya.mc1201.client;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * There is no mixin runtime, so a mixin's handlers are run on a copy of the mixin class whose
 * superclass is its target: {@code (Target) (Object) this} then holds, as it does once applied.
 */
final class MixinHarness {
    /**
     * One copy is kept per mixin class, because a second class of the same name cannot be defined
     * in one loader. The first create fixes the target and constructor types for every later call.
     */
    private static final Map<Class<?>, Class<?>> APPLIED = new HashMap<>();

    private MixinHarness() {
    }

    /** An instance of the mixin copy, built through the target constructor taking these args. */
    static Object create(String mixinName, Class<?> target, Class<?>[] ctorTypes, Object... args) throws Exception {
        Class<?> mixin = Class.forName(mixinName);
        Class<?> applied = APPLIED.computeIfAbsent(mixin, m -> apply(m, target, ctorTypes));
        // ctorTypes must match those the copy was first built with, or this throws
        // NoSuchMethodException.
        Constructor<?> ctor = applied.getDeclaredConstructor(ctorTypes);
        ctor.setAccessible(true);
        return ctor.newInstance(args);
    }

    static Object call(Object instance, String handler, Object... args) throws Exception {
        // Only methods the copy declares are searched, so inherited target methods are never
        // found. The first name match wins, whatever its parameter types.
        for (Method method : instance.getClass().getDeclaredMethods()) {
            if (method.getName().equals(handler)) {
                method.setAccessible(true);
                return method.invoke(instance, args);
            }
        }
        throw new NoSuchMethodException(handler);
    }

    /** Sets a field the mixin declares (its @Shadow copy). */
    static void set(Object instance, String field, Object value) throws Exception {
        Field f = instance.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(instance, value);
    }

    static Object get(Object instance, String field) throws Exception {
        Field f = instance.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(instance);
    }

    /** Whether the class carries @Mixin (a class-file-only annotation). */
    static boolean isMixin(String className) throws Exception {
        ClassNode node = new ClassNode();
        // SKIP_CODE is enough because only annotations are read. ClassReader(String) loads the
        // class file through the system class loader's resources.
        new ClassReader(className).accept(node, ClassReader.SKIP_CODE);
        return node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"));
    }

    private static Class<?> apply(Class<?> mixin, Class<?> target, Class<?>[] ctorTypes) {
        try {
            String oldName = Type.getInternalName(mixin);
            String newName = oldName + "$Applied";
            ClassNode node = new ClassNode();
            new ClassReader(mixin.getName()).accept(
                    new ClassRemapper(node, new SimpleRemapper(oldName, newName)), 0);
            node.superName = Type.getInternalName(target);
            // An abstract class cannot be instantiated, so the flag is cleared.
            node.access &= ~Opcodes.ACC_ABSTRACT;
            node.visibleAnnotations = null;
            node.invisibleAnnotations = null;
            // The mixin's constructors call its old superclass's constructor, which the verifier
            // rejects once the target is the superclass.
            node.methods.removeIf(m -> m.name.equals("<init>"));
            Type[] params = new Type[ctorTypes.length];
            for (int i = 0; i < ctorTypes.length; i++) {
                params[i] = Type.getType(ctorTypes[i]);
            }
            // For example, {ClientLevel.class} gives
            // (Lnet/minecraft/client/multiplayer/ClientLevel;)V, and no types give ()V.
            String desc = Type.getMethodDescriptor(Type.VOID_TYPE, params);
            MethodNode ctor = new MethodNode(Opcodes.ACC_PUBLIC, "<init>", desc, null, null);
            ctor.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            int slot = 1;
            for (Type param : params) {
                ctor.instructions.add(new VarInsnNode(param.getOpcode(Opcodes.ILOAD), slot));
                // long and double take two local slots, so (int, long) loads ILOAD 1 then LLOAD 2.
                slot += param.getSize();
            }
            // The target must declare a constructor with exactly this descriptor that is reachable
            // from the mixin's package.
            ctor.instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, node.superName, "<init>", desc, false));
            ctor.instructions.add(new InsnNode(Opcodes.RETURN));
            node.methods.add(ctor);
            // COMPUTE_FRAMES loads classes to find common superclasses, so the mixin's loader is
            // used to see the game classes.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS) {
                @Override
                protected ClassLoader getClassLoader() {
                    return mixin.getClassLoader();
                }
            };
            node.accept(writer);
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup());
            // The copy shares the lookup class's package, which defineClass requires, and
            // therefore also its loader.
            return lookup.defineClass(writer.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("cannot apply " + mixin.getName(), e);
        }
    }
}
