// Stand-in for the Fabric Loader's mixin support: applies the mods' accessor and invoker mixins only.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.classfile.AccessFlags;
import java.lang.classfile.Annotation;
import java.lang.classfile.AnnotationElement;
import java.lang.classfile.AnnotationValue;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassBuilder;
import java.lang.classfile.ClassElement;
import java.lang.classfile.ClassFile;
import java.lang.classfile.ClassModel;
import java.lang.classfile.ClassTransform;
import java.lang.classfile.CodeBuilder;
import java.lang.classfile.FieldModel;
import java.lang.classfile.Interfaces;
import java.lang.classfile.MethodModel;
import java.lang.classfile.TypeKind;
import java.lang.classfile.attribute.RuntimeInvisibleAnnotationsAttribute;
import java.lang.constant.ClassDesc;
import java.lang.constant.MethodTypeDesc;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.AccessFlag;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A Java agent that does the loader's part for the mods' {@code @Accessor} and {@code @Invoker}
 * mixin interfaces (read from the mixin configs their {@code fabric.mod.json} names): each target
 * class gets the interface and a method per accessor (reading or writing the named field) or
 * invoker (calling the named method), and a static invoker's body calls the target's method.
 * Mixins that inject code into the game are not applied.
 */
public final class AccessorMixins implements ClassFileTransformer {

    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

    /** One accessor or invoker method of a mixin interface. */
    private record Bridge(ClassDesc owner, ClassDesc targetClass, String name, MethodTypeDesc type, boolean isStatic, boolean invoker,
                          String target) {

        boolean setter() {
            return !this.invoker && this.type.parameterCount() == 1;
        }
    }

    /** Bridges by target class (internal name), and by mixin interface for the static invokers. */
    private final Map<String, List<Bridge>> byTarget = new HashMap<>();
    private final Map<String, List<Bridge>> staticByMixin = new HashMap<>();

    private AccessorMixins() {
    }

    public static void premain(final String arguments, final Instrumentation instrumentation) {
        final AccessorMixins mixins = new AccessorMixins();
        mixins.scan(ClassLoader.getSystemClassLoader());
        instrumentation.addTransformer(mixins);
    }

    @Override
    public byte[] transform(final ClassLoader loader, final String name, final Class<?> redefined,
                            final ProtectionDomain domain, final byte[] bytes) {
        final List<Bridge> onTarget = this.byTarget.get(name);
        final List<Bridge> onMixin = this.staticByMixin.get(name);
        if (onTarget == null && onMixin == null) {
            return null;
        }
        try {
            final ClassFile files = ClassFile.of();
            final ClassModel model = files.parse(bytes);
            return onTarget != null ? files.transformClass(model, target(model, onTarget))
                    : files.transformClass(model, staticInvokers(onMixin));
        } catch (final RuntimeException e) {
            // A transformer's exceptions are swallowed by the JVM; say why the class stays as it is.
            System.err.println("AccessorMixins: could not transform " + name + ": " + e);
            return null;
        }
    }

    /** Adds the interfaces and bridge methods to a target class, opening what the bridges reach. */
    private static ClassTransform target(final ClassModel model, final List<Bridge> bridges) {
        final Map<String, FieldModel> fields = new HashMap<>();
        model.fields().forEach(field -> fields.put(field.fieldName().stringValue(), field));
        final List<String> setFields = bridges.stream().filter(Bridge::setter).map(Bridge::target).toList();
        final List<String> invoked = bridges.stream().filter(Bridge::invoker).map(Bridge::target).toList();
        final ClassDesc self = model.thisClass().asSymbol();
        return new ClassTransform() {
            @Override
            public void accept(final ClassBuilder builder, final ClassElement element) {
                if (element instanceof Interfaces interfaces) {
                    final List<ClassDesc> all = new ArrayList<>();
                    interfaces.interfaces().forEach(entry -> all.add(entry.asSymbol()));
                    bridges.stream().map(Bridge::owner).distinct().filter(owner -> !all.contains(owner)).forEach(all::add);
                    builder.withInterfaceSymbols(all);
                } else if (element instanceof FieldModel field && setFields.contains(field.fieldName().stringValue())) {
                    // @Mutable: a final field can only be written by a constructor.
                    builder.withField(field.fieldName(), field.fieldType(), fieldBuilder -> {
                        field.forEach(e -> {
                            if (!(e instanceof AccessFlags)) {
                                fieldBuilder.with(e);
                            }
                        });
                        // Here every setter's field loses ACC_FINAL, whether or not its accessor
                        // carries @Mutable; Mixin removes final only for a setter marked @Mutable.
                        fieldBuilder.withFlags(field.flags().flagsMask() & ~ClassFile.ACC_FINAL);
                    });
                } else if (element instanceof MethodModel method && invoked.contains(method.methodName().stringValue())) {
                    // Invokers call from outside the class, so the method is opened as mixin's would be.
                    builder.withMethod(method.methodName(), method.methodType(),
                            method.flags().flagsMask() & ~(ClassFile.ACC_PRIVATE | ClassFile.ACC_PROTECTED) | ClassFile.ACC_PUBLIC,
                            methodBuilder -> method.forEach(e -> {
                                if (!(e instanceof AccessFlags)) {
                                    methodBuilder.with(e);
                                }
                            }));
                } else {
                    builder.with(element);
                }
            }

            @Override
            public void atEnd(final ClassBuilder builder) {
                for (final Bridge bridge : bridges) {
                    if (!bridge.isStatic()) {
                        builder.withMethodBody(bridge.name(), bridge.type(), ClassFile.ACC_PUBLIC, code -> bridge(code, self, fields, bridge));
                    }
                }
            }
        };
    }

    /** The body of an instance bridge: read or write the field, or call the method. */
    private static void bridge(final CodeBuilder code, final ClassDesc self, final Map<String, FieldModel> fields, final Bridge bridge) {
        code.aload(0);
        loadArguments(code, bridge.type(), 1);
        if (bridge.invoker()) {
            code.invokevirtual(self, bridge.target(), bridge.type());
        } else {
            final FieldModel field = fields.get(bridge.target());
            if (field == null) {
                throw new IllegalStateException("No field " + bridge.target() + " for " + bridge.name());
            }
            if (bridge.setter()) {
                code.putfield(self, bridge.target(), field.fieldTypeSymbol());
            } else {
                code.getfield(self, bridge.target(), field.fieldTypeSymbol());
            }
        }
        code.return_(TypeKind.from(bridge.type().returnType()));
    }

    /** Gives each static invoker of a mixin interface a body that calls its target's method. */
    private static ClassTransform staticInvokers(final List<Bridge> bridges) {
        return (builder, element) -> {
            final Bridge bridge = element instanceof MethodModel method ? bridges.stream()
                    .filter(b -> b.name().equals(method.methodName().stringValue())).findFirst().orElse(null) : null;
            if (bridge == null) {
                builder.with(element);
                return;
            }
            final MethodModel method = (MethodModel) element;
            builder.withMethodBody(method.methodName(), method.methodType(), method.flags().flagsMask(), code -> {
                loadArguments(code, bridge.type(), 0);
                // Each static bridge, accessor as well as invoker, gets this call to a static
                // method named by its target; Mixin gives a static accessor a read or write of the
                // static field instead.
                code.invokestatic(bridge.targetClass(), bridge.target(), bridge.type());
                code.return_(TypeKind.from(bridge.type().returnType()));
            });
        };
    }

    private static void loadArguments(final CodeBuilder code, final MethodTypeDesc type, final int first) {
        int slot = first;
        for (final ClassDesc parameter : type.parameterList()) {
            final TypeKind kind = TypeKind.from(parameter);
            code.loadLocal(kind, slot);
            slot += kind.slotSize();
        }
    }

    // ------------------------------------------------------------------ reading the mixin configs

    private void scan(final ClassLoader loader) {
        try {
            for (final URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                final JsonElement mixins = read(mod).getAsJsonObject().get("mixins");
                if (mixins == null) {
                    continue;
                }
                for (final JsonElement config : mixins.getAsJsonArray()) {
                    final String path = config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString();
                    final URL url = loader.getResource(path);
                    if (url != null) {
                        scanConfig(loader, read(url).getAsJsonObject());
                    }
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void scanConfig(final ClassLoader loader, final JsonObject config) throws IOException {
        final String pkg = config.get("package").getAsString();
        for (final String list : new String[] {"mixins", "client", "server"}) {
            if (config.has(list)) {
                for (final JsonElement name : config.getAsJsonArray(list)) {
                    final String internal = (pkg + "." + name.getAsString()).replace('.', '/');
                    try (InputStream in = loader.getResourceAsStream(internal + ".class")) {
                        if (in != null) {
                            scanMixin(ClassFile.of().parse(in.readAllBytes()));
                        }
                    }
                }
            }
        }
    }

    private void scanMixin(final ClassModel mixin) {
        if (!mixin.flags().has(AccessFlag.INTERFACE)) {
            return;
        }
        final List<ClassDesc> targets = annotation(mixin.findAttribute(Attributes.runtimeInvisibleAnnotations())
                .map(RuntimeInvisibleAnnotationsAttribute::annotations).orElse(List.of()), MIXIN)
                .map(mixinAnnotation -> classes(mixinAnnotation)).orElse(List.of());
        final ClassDesc owner = mixin.thisClass().asSymbol();
        for (final MethodModel method : mixin.methods()) {
            // @Accessor and @Invoker are kept at run time, unlike @Mixin; either kind is read.
            final List<Annotation> annotations = new ArrayList<>();
            method.findAttribute(Attributes.runtimeVisibleAnnotations()).ifPresent(visible -> annotations.addAll(visible.annotations()));
            method.findAttribute(Attributes.runtimeInvisibleAnnotations()).ifPresent(invisible -> annotations.addAll(invisible.annotations()));
            final Annotation accessor = annotation(annotations, ACCESSOR).orElse(null);
            final Annotation invoker = annotation(annotations, INVOKER).orElse(null);
            if (accessor == null && invoker == null) {
                continue;
            }
            final String target = value(accessor != null ? accessor : invoker);
            final boolean isStatic = method.flags().has(AccessFlag.STATIC);
            for (final ClassDesc targetClass : targets) {
                final Bridge bridge = new Bridge(owner, targetClass, method.methodName().stringValue(), method.methodTypeSymbol(),
                        isStatic, invoker != null, target);
                this.byTarget.computeIfAbsent(internalName(targetClass), k -> new ArrayList<>()).add(bridge);
                if (isStatic) {
                    this.staticByMixin.computeIfAbsent(internalName(owner), k -> new ArrayList<>()).add(bridge);
                }
            }
        }
    }

    private static Optional<Annotation> annotation(final List<Annotation> annotations, final String type) {
        return annotations.stream().filter(a -> a.className().stringValue().equals(type)).findFirst();
    }

    private static List<ClassDesc> classes(final Annotation mixin) {
        final List<ClassDesc> classes = new ArrayList<>();
        for (final AnnotationElement element : mixin.elements()) {
            // Only the class array under value is read here, so target classes that a @Mixin names
            // as strings in its targets element, which Mixin accepts, get no bridges.
            if (element.name().stringValue().equals("value") && element.value() instanceof AnnotationValue.OfArray array) {
                array.values().forEach(v -> classes.add(((AnnotationValue.OfClass) v).classSymbol()));
            }
        }
        return classes;
    }

    private static String value(final Annotation annotation) {
        // An @Accessor or @Invoker with no value makes orElseThrow throw during premain's scan;
        // Mixin instead takes the target name from the method name, as foo from getFoo.
        return annotation.elements().stream().filter(e -> e.name().stringValue().equals("value"))
                .map(e -> ((AnnotationValue.OfString) e.value()).stringValue()).findFirst().orElseThrow();
    }

    private static String internalName(final ClassDesc desc) {
        final String descriptor = desc.descriptorString();
        return descriptor.substring(1, descriptor.length() - 1);
    }

    private static JsonElement read(final URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }
}
