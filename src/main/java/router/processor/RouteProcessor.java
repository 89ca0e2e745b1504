/*
 * Compile-time processor that collects classes annotated with @Route and writes one provider class
 * per module implementing RouteRegistry. process checks the required module option, filters the
 * annotated elements down to concrete Activity or Fragment subclasses, and passes them to
 * generateProvider. generateProvider validates every path and emits one map.put statement per path
 * into an overriding method named by RouterConstants.ROUTE_HANDLER_METHOD. It then writes the
 * class through the Filer. Invalid classes are reported through MessagerLogger, while a missing
 * option or an empty or duplicate path aborts processing with a RuntimeException.
 */
package router.processor;

import com.google.auto.service.AutoService;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedOptions;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;

import router.messager.MessagerLogger;

/**
 * 为符合Route接口规范的Activity/Fragment生成路由类XXXRouteContentProvider
 *
 */
@AutoService(Processor.class)
@SupportedOptions(RouterConstants.MODULE_NAME_OPTION)
public class RouteProcessor extends AbstractProcessor {

    /**
     * Module option read once in init; it supplies the prefix of the generated class name and
     * appears in error messages.
     */
    private String moduleName;
    private MessagerLogger logger;

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        // This is null when the option was not passed with -A; the check happens in process, not
        // here.
        this.moduleName = processingEnv.getOptions().get(RouterConstants.MODULE_NAME_OPTION);
        this.logger = new MessagerLogger(processingEnv.getMessager());
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declaring the latest supported version keeps the compiler from warning when the source
        // level is newer than the processor declares.
        return SourceVersion.latestSupported();
    }

    /**
     * 核心方法，完成编译器编译时扫描注解
     */
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // This runs before the element lookup, so every round fails without the option, even in a
        // module with no @Route classes.
        if (moduleName == null || "".equals(moduleName)) {
            throw new RuntimeException(String.format("No option `%s` passed to Route annotation processor.",
                    RouterConstants.MODULE_NAME_OPTION));
        }
        Set<? extends Element> elements = roundEnv.getElementsAnnotatedWith(Route.class);
        if (elements == null || elements.isEmpty()) {
            // The round that processes the generated provider, which itself carries no @Route,
            // finds no elements and returns here without writing another file.
            return true;
        }
        Set<TypeElement> pageSet = new HashSet<>();
        for (Element element : elements) {
            // isClass is true for classes and enums but not for interfaces, so an annotated
            // interface is skipped without a message, and an enum fails the subtype check below.
            if (element.getKind().isClass()) {
                TypeElement typeElement = (TypeElement) element;
                // Invalid classes are reported as errors and left out, but the provider is still
                // generated from the rest.
                if (isValidRouteElement(typeElement)) {
                    pageSet.add(typeElement);
                }
            }
        }
        String shortModuleName = RouterConstants.toClassSegment(moduleName);
        generateProvider(shortModuleName, pageSet);
        return true;
    }

    /**
     * Builds and writes a class named shortModuleName followed by RouterConstants.PROVIDER_SUFFIX.
     * An empty pageSet still yields that class, with a method body that adds nothing.
     */
    private void generateProvider(String shortModuleName, Set<TypeElement> pageSet) {

        // Map<String, Class<? extends Object>> map
        ParameterSpec routeMapParam =
                ParameterSpec.builder(ParameterizedTypeName.get(ClassName.get(Map.class),
                                ClassName.get(String.class),
                                ParameterizedTypeName.get(ClassName.get(Class.class),
                                        WildcardTypeName.subtypeOf(Object.class))
                        ),
                        "map"
                ).build();

        // The method name must match RouteRegistry's abstract method, since @Override makes the
        // generated class fail to compile otherwise. The parameter's Class<? extends Object> is
        // equivalent to the Class<?> declared there.
        MethodSpec.Builder handleRouteBuilder = MethodSpec.methodBuilder(
                RouterConstants.ROUTE_HANDLER_METHOD)
                .addAnnotation(Override.class)
                .addModifiers(Modifier.PUBLIC)
                .addParameter(routeMapParam);

        // Holds every path seen so far across all pages of this round, so a path may appear only
        // once per module, even within a single @Route.
        Set<String> set = new HashSet<>();
        for (TypeElement element : pageSet) {
            String[] paths = element.getAnnotation(Route.class).value();
            // A bare @Route({}) has no paths and aborts processing.
            if (paths.length == 0) {
                throw new RuntimeException(
                        String.format("empty pathList in module %s;  in Activity : %s", moduleName, element.getQualifiedName())
                );
            }
            for (String path : paths) {
                if ("".equals(path)) {
                    throw new RuntimeException(
                            String.format("empty path in module %s;  in Activity : %s", moduleName, element.getQualifiedName())
                    );
                }
                // Pages come from a HashSet. So when two classes share a path, which one is named
                // in this message follows hash order, not source order, and the same holds for the
                // order of the put statements.
                if (set.contains(path)) {
                    throw new RuntimeException(
                            String.format("%s path duplicated in module %s; Activity %s", path, moduleName, element.getQualifiedName())
                    );
                }
                // For example, path "/main" on com.example.MainActivity emits map.put("/main",
                // MainActivity.class). $S quotes and escapes the string, and $T adds the import.
                handleRouteBuilder.addStatement("map.put($S, $T.class)", path, ClassName.get(element));
                set.add(path);
            }
        }

        // RouteRegistry is resolved as an element of the current compilation so the generated
        // class can name it as its interface.
        TypeName routeRegistry = ClassName.get(processingEnv.getElementUtils().getTypeElement(RouteRegistry.class.getName()));

        TypeSpec providerTypeSpec =
                TypeSpec.classBuilder(shortModuleName + RouterConstants.PROVIDER_SUFFIX)
                        .addModifiers(Modifier.PUBLIC)
                        .addSuperinterface(routeRegistry)
                        .addMethod(handleRouteBuilder.build())
                        .addJavadoc(RouterConstants.GENERATED_HEADER)
                        .build();


        // An IOException is reported as an error diagnostic, so compilation fails without a
        // provider.
        try {
            // The file goes into RouterConstants.ROUTER_PACKAGE, so two modules whose names map to
            // the same class segment would produce the same qualified class name.
            JavaFile.builder(
                    RouterConstants.ROUTER_PACKAGE,
                    providerTypeSpec
            ).build()
                    .writeTo(processingEnv.getFiler());
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(String.format("Failed to write route provider for module %s: %s", moduleName, e.getMessage()));
        }

    }

    /**
     * Both checks report at the element itself, so the compiler error points at the offending
     * class.
     */
    private boolean isValidRouteElement(TypeElement typeElement) {
        if (!isActivityOrFragment(typeElement)) {
            logger.errorAt(typeElement, String.format("%s is not a subclass of Activity or Fragment", typeElement.getSimpleName().toString()));
            return false;
        }

        // Abstract subclasses pass the subtype test, so they have to be rejected separately.
        if (typeElement.getModifiers().contains(Modifier.ABSTRACT)) {
            logger.errorAt(
                    typeElement,
                    String.format(
                            "The class %s is abstract. You can't annotate abstract classes with @%s.",
                            typeElement.getQualifiedName(),
                            Route.class.getSimpleName())
            );
            return false;
        }
        return true;
    }

    private boolean isActivityOrFragment(Element typeElement) {
        return (isSubtypeOf(typeElement, RouterConstants.ACTIVITY_CLASS_NAME) || isSubtypeOf(typeElement, RouterConstants.FRAGMENT_CLASS_NAME));

    }

    private boolean isSubtypeOf(Element typeElement, String qualifiedName) {
        // The result of getTypeElement is used directly, so the Activity and Fragment classes
        // named in RouterConstants must be resolvable on the compile classpath.
        return processingEnv.getTypeUtils().isSubtype(typeElement.asType(), processingEnv.getElementUtils().getTypeElement(qualifiedName).asType());
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Only @Route triggers this processor.
        return Collections.singleton(
                Route.class.getName()
        );
    }


}
